/*
 * Calls the c6 functions a and b with receiver blocks that return a value, throw or suspend, and
 * checks the outcomes each test asserts. The file-level suppression is what lets the test build
 * the internal ScopeCoroutine class from kotlinx.coroutines.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package c6

import kotlinx.coroutines.internal.ScopeCoroutine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.suspendCoroutine

class B2Test {
    /**
     * A fresh ScopeCoroutine for each call, with an empty context and a completion that discards
     * whatever it is given.
     */
    private fun scope() = ScopeCoroutine<Int>(EmptyCoroutineContext, Continuation(EmptyCoroutineContext) {})

    @Test
    fun aRunsTheBlockHereAndResumesTheCompletion() {
        val outcomes = mutableListOf<Result<Int>>()
        val completion = Continuation<Int>(EmptyCoroutineContext) { outcomes.add(it) }
        var ranOn: Thread? = null

        a({ ranOn = Thread.currentThread(); length }, "four", completion)
        a({ throw IllegalStateException("boom") }, "four", completion)

        assertSame(Thread.currentThread(), ranOn)
        assertEquals(4, outcomes[0].getOrThrow())
        assertTrue(outcomes[1].exceptionOrNull() is IllegalStateException)
    }

    @Test
    fun bReturnsTheValueSuspendsOrRethrows() {
        assertEquals(4, b(scope(), "four") { length })
        // suspendCoroutine with a body that never resumes leaves the block suspended, so the
        // expected return is the COROUTINE_SUSPENDED marker.
        assertSame(COROUTINE_SUSPENDED, b(scope(), "four") { suspendCoroutine<Int> { } })
        assertThrows(IllegalStateException::class.java) {
            b<String, Int>(scope(), "four") { throw IllegalStateException("boom") }
        }
    }
}
