@file:JvmName("l_2")

package com.google.firebase

// Returns the default FirebaseApp instance
fun c_2.a(): FirebaseApp = FirebaseApp.getInstance()
