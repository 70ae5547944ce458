/*
 * Initializes the default FirebaseApp with minimal options under Robolectric and checks, by
 * identity rather than equality, that Firebase.a() yields that same instance.
 */
package com.google.firebase

import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FirebaseHelperTest {
    @Test
    fun returnsTheDefaultApp() {
        val options = FirebaseOptions.Builder()
            .setApplicationId("1:1:android:1")
            .setApiKey("key")
            .setProjectId("project")
            .build()
        // initializeApp without an app name registers the default app.
        val app = FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(), options)
        assertSame(app, Firebase.a())
    }
}
