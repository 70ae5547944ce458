@file:JvmName("b_2")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package c6

import b6.k0_2
import b6.z_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.jvm.internal.probeCoroutineResumed
import w5.c0_2
import w5.c2_2

// Runs the block on the current thread inside the completion's context
// and resumes the completion with its result or failure.
fun <R, T> a(block: suspend R.() -> T, receiver: R, completion: Continuation<T>) {
    // Restored in finally so the saved value is put back whether the block returns, suspends or
    // throws.
    val actualCompletion = probeCoroutineCreated(completion)
    val value = try {
        val context = actualCompletion.context
        val oldValue = k0_2.i(context, null)
        try {
            probeCoroutineResumed(actualCompletion)
            block.startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
        } finally {
            k0_2.f(context, oldValue)
        }
    } catch (e: Throwable) {
        // A throw while starting the block goes to the completion, not to the caller.
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    // When the block suspends it resumes the completion itself later, so resuming here would
    // resume it twice.
    if (value !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actualCompletion.resumeWith(Result.success(value as T))
    }
}

// Runs the block on the current thread and returns its completed state,
// or COROUTINE_SUSPENDED when it suspends or still waits for children.
fun <R, T> b(scope: z_2<T>, receiver: R, block: suspend R.() -> T): Any? {
    val result: Any? = try {
        block.startCoroutineUninterceptedOrReturn(receiver, scope)
    } catch (e: Throwable) {
        // A throw is wrapped so it takes the same path as a normal result below.
        c0_2(e)
    }
    if (result === COROUTINE_SUSPENDED) {
        return COROUTINE_SUSPENDED
    }
    val state = scope.n0(result)
    if (state === c2_2.b) {
        return COROUTINE_SUSPENDED
    }
    // A failed state is rethrown to the caller instead of being returned.
    if (state is c0_2) {
        throw state.a
    }
    return c2_2.h(state)
}
