/*
 * Checks that OnResultListenerWrapper delivers on the main looper when it is created on the main
 * thread, and delivers synchronously on the reporting thread when it is created elsewhere. A
 * Recorder keeps each result or error string together with the thread that received it; a null
 * wrapped listener is ignored.
 */
package com.ixleto.iot.appsdk.libcommon.hook

import android.os.Looper
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnResultListenerWrapperTest {

    /**
     * Records each delivery and its thread so tests can check both what arrived and where.
     */
    private class Recorder : OnResultListener<String> {
        val results = mutableListOf<String?>()
        val threads = mutableListOf<Thread>()
        override fun onResult(result: String?) {
            results.add(result)
            threads.add(Thread.currentThread())
        }

        override fun onError(error: IoTSDKError) {
            results.add(error.toString())
            threads.add(Thread.currentThread())
        }
    }

    @Test
    fun madeOnTheMainThreadItDeliversThereLater() {
        val recorder = Recorder()
        // Created on the test's main thread, so deliveries are posted to the main looper.
        val wrapper = OnResultListenerWrapper(recorder)
        val worker = Thread {
            wrapper.onResult("done")
            wrapper.onError(IoTSDKError(5, "bad"))
        }
        worker.start()
        worker.join()
        // The worker has finished, yet nothing has arrived: both calls are waiting on the main
        // looper.
        assertEquals(0, recorder.results.size)

        // Runs the posted deliveries, which arrive in the order they were reported.
        shadowOf(Looper.getMainLooper()).idle()

        // The error is recorded through its toString, which gives "[5]bad" for code 5 and message
        // "bad".
        assertEquals(listOf("done", "[5]bad"), recorder.results)
        assertEquals(listOf(Looper.getMainLooper().thread, Looper.getMainLooper().thread), recorder.threads)
    }

    @Test
    fun madeOffTheMainThreadItDeliversOnTheReportingThread() {
        val recorder = Recorder()
        lateinit var reporter: Thread
        val worker = Thread {
            reporter = Thread.currentThread()
            // Created on the worker, so onResult reaches the listener at once on that thread.
            OnResultListenerWrapper(recorder).onResult(null)
            // A wrapper around null drops the result, so the recorder below holds only the first
            // delivery.
            OnResultListenerWrapper<String>(null).onResult("nobody")
        }
        worker.start()
        worker.join()

        assertEquals(listOf<String?>(null), recorder.results)
        assertSame(reporter, recorder.threads.single())
    }
}
