/*
 * Exercises EventEmitter and the shared IoTDispatcher: listeners added with on hear emit arguments
 * in registration order until off removes them, once listeners hear at most one emit or else run
 * their timeout task, and the SameChildThread mode delivers on a thread other than the caller's,
 * in emit order. The first test also shows that IoTUserInfoCenter.setUserInfo stores the token in
 * preferences and emits the login event on the dispatcher.
 */
package com.ixleto.iot.appsdk.libcommon.dispatch

import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class EventEmitterTest {

    @Test
    fun loginIsStoredAndReachesDispatcherListenersUntilRemoved() {
        // setUserInfo writes to preferences, so they must be initialised first.
        SharedPreferenceUtil.init(RuntimeEnvironment.getApplication())
        var logins = 0
        val listener = EventEmitter.EventCallback { logins++ }
        IoTDispatcher.on("EVENT_USER_LOGIN_SUCCESS", listener)

        // The login event is delivered before setUserInfo returns, so the count is already 1 on
        // the next line.
        IoTUserInfoCenter.setUserInfo("token-1", 7L, 0L, null)
        assertEquals(1, logins)
        assertEquals("token-1", SharedPreferenceUtil.getString("SP_KEY_TOKEN"))

        IoTDispatcher.off("EVENT_USER_LOGIN_SUCCESS", listener)
        // has with a listener checks that particular listener, not just the event name.
        assertFalse(IoTDispatcher.has("EVENT_USER_LOGIN_SUCCESS", listener))
        IoTUserInfoCenter.setUserInfo("token-2", 7L, 0L, null)
        assertEquals(1, logins)
    }

    @Test
    fun emitPassesArgumentsToEachListenerAndOffRemovesOnlyTheOneNamed() {
        val emitter = EventEmitter()
        val heard = mutableListOf<String>()
        val first = EventEmitter.EventCallback { args -> heard.add("first ${args.toList()}") }
        val second = EventEmitter.EventCallback { args -> heard.add("second ${args.toList()}") }
        emitter.on("e", first)
        emitter.on("e", second)

        // Both listeners hear the same arguments, in the order they were added.
        emitter.emit("e", 1, "x")
        emitter.off("e", first)
        emitter.emit("e", 2)
        // Emitting an event with no listeners adds nothing to heard.
        emitter.emit("other", 3)

        assertEquals(listOf("first [1, x]", "second [1, x]", "second [2]"), heard)
        assertTrue(emitter.has("e"))
        // off with no arguments removes every listener of every event, leaving no event names.
        emitter.off()
        assertFalse(emitter.has("e"))
        assertTrue(emitter.allEventNames.isEmpty())
    }

    @Test
    fun onceHearsOneEmitElseItsTimeoutRuns() {
        val emitter = EventEmitter()
        var heard = 0
        var timedOut = 0
        val timeoutRan = CountDownLatch(1)
        // Builds a timeout task that reports its delay in milliseconds and records that it ran.
        fun task(ms: Long) = object : EventEmitter.EventTimeoutTask {
            override fun getTimeout() = ms
            override fun runTask() {
                timedOut++
                timeoutRan.countDown()
            }
        }

        // The first emit delivers once; the second emit finds no listener, and this listener's
        // timeout never runs since timedOut ends at 1.
        emitter.once("answered", { heard++ }, task(200))
        emitter.emit("answered")
        emitter.emit("answered")
        emitter.once("dropped", { heard++ }, task(200))
        // off removes the pending once listener and its timeout, so "dropped" neither hears nor
        // times out.
        emitter.off("dropped")
        // Nothing emits "silent", so its 50 ms timeout is the one that releases the latch.
        emitter.once("silent", { heard++ }, task(50))

        assertTrue(timeoutRan.await(2, TimeUnit.SECONDS))
        // Waits past the 200 ms timeouts so a timeout that should have been cancelled would still
        // be counted.
        Thread.sleep(300)
        assertEquals(1, heard)
        assertEquals(1, timedOut)
        // After its timeout ran the once listener is gone, so the emit below reaches nobody.
        assertFalse(emitter.has("silent"))
        emitter.emit("silent")
        assertEquals(1, heard)
    }

    @Test
    fun sameChildThreadDeliversInOrderOffTheCaller() {
        // In this mode listeners run on a child thread that is not the caller's, and the three
        // emits arrive in order.
        val emitter = EventEmitter(EventEmitter.EmitInThreadModeEnum.SameChildThread)
        val seen = Collections.synchronizedList(mutableListOf<Any?>())
        val done = CountDownLatch(3)
        val caller = Thread.currentThread()
        emitter.on("e") { args ->
            seen.add(args[0])
            assertNotEquals(caller, Thread.currentThread())
            done.countDown()
        }

        (1..3).forEach { emitter.emit("e", it) }

        assertTrue(done.await(2, TimeUnit.SECONDS))
        assertEquals(listOf(1, 2, 3), seen)
    }
}
