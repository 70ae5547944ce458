/*
 * Starts a suspend block with a String receiver through CoroutineStarter.startCoroutineCancellable
 * and checks which thread and receiver it ran with. The start helper waits on a latch that the
 * completion counts down, so the outcome is read only after the coroutine has ended.
 */
package app.coroutines

import kotlinx.coroutines.asCoroutineDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation

class CoroutineStarterTest {
    /**
     * Its single thread is named "starter", so the block's thread name shows whether it ran on
     * this dispatcher.
     */
    private val dispatcher = Executors.newSingleThreadExecutor { Thread(it, "starter") }.asCoroutineDispatcher()

    @Suppress("UNCHECKED_CAST")
    private fun start(block: suspend String.() -> Unit): Result<Unit> {
        val done = CountDownLatch(1)
        var outcome: Result<Unit>? = null
        val completion = Continuation<Unit>(dispatcher) {
            outcome = it
            done.countDown()
        }
        CoroutineStarter.startCoroutineCancellable(
            block as Function2<String, Continuation<Unit>, Any?>, "receiver", completion
        )
        assertTrue(done.await(2, TimeUnit.SECONDS))
        return outcome!!
    }

    @Test
    fun runsTheBlockOnTheCompletionsDispatcher() {
        var ranAs: String? = null
        val outcome = start { ranAs = Thread.currentThread().name + "/" + this }

        assertTrue(outcome.isSuccess)
        assertEquals("starter/receiver", ranAs)
    }
}
