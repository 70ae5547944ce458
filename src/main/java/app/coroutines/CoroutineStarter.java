/*
 * Starts a coroutine through its dispatcher so that cancellation is honoured, and sends any
 * failure thrown while creating, intercepting or dispatching it to the caller's completion before
 * rethrowing it unchecked. startCoroutineCancellable first builds a new coroutine from a
 * receiver-taking suspend function, while resumeWithUnit resumes a continuation the caller already
 * holds. Both resume with Unit through resumeCancellableWith and share the failure helper.
 */
package app.coroutines;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

public abstract class CoroutineStarter {
    // Reports the failure to the completion, then rethrows it.
    private static final void resumeWithException(Continuation<? super Unit> completion, Throwable th) {
        completion.resumeWith(ResultKt.createFailure(th));
        // sneakyThrow never returns; putting it after throw tells the compiler that the method
        // ends here.
        throw CoroutineStarter.<RuntimeException>sneakyThrow(th);
    }

    public static final void resumeWithUnit(Continuation<Unit> continuation, Continuation<? super Unit> completion) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(continuation);
            // a successful Result is passed as its bare value
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch (Throwable t) {
            resumeWithException(completion, t);
        }
    }

    public static final <R> void startCoroutineCancellable(Function2<? super R, ? super Continuation<? super Unit>, ?> function, R r, Continuation<? super Unit> completion) {
        try {
            // createCoroutineUnintercepted builds the coroutine without running it. intercepted
            // wraps it with the dispatcher from its context, so the first step runs on that
            // dispatcher rather than on the calling thread.
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(function, r, completion));
            // a successful Result is passed as its bare value
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch (Throwable t) {
            resumeWithException(completion, t);
        }
    }

    // Throws any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure turns the cast to T into a no-op, so a checked exception escapes without the
        // compiler requiring a throws clause.
        throw (T) thrown;
    }
}
