@file:JvmName("l_2")

package com.google.firebase

// Returns the default FirebaseApp instance
fun Firebase.a(): FirebaseApp = FirebaseApp.getInstance()
