/*
 * Runs work off the main thread on three executors and hands results back to the main thread.
 * execute submits to a fixed pool of twice the processor count, and executeSequence submits to a
 * ThreadSingleExecutor. executePriority goes to a pool of processor-count threads whose waiting
 * tasks are ordered by priority. The Main variants wrap work in CallbackAdapter, which runs on a
 * worker and then posts the outcome through mainHandler to the given Callback.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import android.os.Handler
import android.os.Looper

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger

import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import kotlin.jvm.JvmStatic

object ThreadManager {
    private val sequenceExecutor: ThreadSingleExecutor =
        ThreadSingleExecutor()
    /**
     * Bound to the main looper, so everything posted here runs on the UI thread in posting order.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private val executor: ExecutorService
    private val priorityExecutor: ThreadPoolExecutor

    init {
        val factory = object : ThreadFactory {
            private val mCount = AtomicInteger(1)
            override fun newThread(r: Runnable): Thread =
                Thread(r, "Thread-def#" + mCount.andIncrement)
        }
        val priorityFactory = object : ThreadFactory {
            private val mCount = AtomicInteger(1)
            override fun newThread(r: Runnable): Thread =
                Thread(r, "Thread-pri#" + mCount.andIncrement)
        }
        val processors = Runtime.getRuntime().availableProcessors()
        IoTLogger.d("ThreadManager", "coreNumber:$processors")
        // shl 1 doubles the count: 4 processors give 8 threads.
        executor = Executors.newFixedThreadPool(processors shl 1, factory)
        // Core and max size are equal and the keep-alive is Long.MAX_VALUE, so the pool stays at
        // the processor count. The unbounded PriorityBlockingQueue orders only tasks waiting for a
        // free thread, and those must be PriorityRunnable to be compared.
        priorityExecutor = ThreadPoolExecutor(
            processors, processors,
            Long.MAX_VALUE, TimeUnit.NANOSECONDS,
            PriorityBlockingQueue<Runnable>(), priorityFactory
        )
    }

    fun <T> execute(callable: Callable<T>): Future<T> {
        return executor.submit(callable)
    }

    /**
     * The runnable yields no result, so the callback always receives null.
     */
    fun executeMain(runnable: Runnable, callback: Callback<Void>) {
        this.execute(CallbackAdapter<Void>(runnable, callback))
    }

    fun <T> executeSequence(callable: Callable<T>): Future<T> {
        return sequenceExecutor.execute(callable)
    }

    fun executeSequenceMain(runnable: Runnable, callback: Callback<Void>) {
        this.executeSequence(CallbackAdapter<Void>(runnable, callback))
    }

    @JvmStatic
    fun execute(runnable: Runnable) {
        // Failures are logged before being rethrown, since this overload returns nothing a caller
        // could inspect.
        execute(ThreadSingleExecutor.RunnableAdapter<Any>(logFailure(runnable), null))
    }

    @JvmStatic
    fun executeSequence(runnable: Runnable) {
        executeSequence(ThreadSingleExecutor.RunnableAdapter<Any>(logFailure(runnable), null))
    }

    private fun logFailure(runnable: Runnable) = Runnable {
        try {
            runnable.run()
        } catch (e: Throwable) {
            IoTLogger.e("ThreadManager", "execute failed", e)
            throw e
        }
    }

    fun <T> executeMain(callable: Callable<T>, callback: Callback<T>) {
        this.execute(CallbackAdapter(callable, callback))
    }

    fun <T> executeSequenceMain(callable: Callable<T>, callback: Callback<T>) {
        this.executeSequence(CallbackAdapter<T>(callable, callback))
    }

    @JvmStatic
    fun runOnUiThread(r: Runnable) {
        mainHandler.post(r)
    }

    fun executePriority(runnable: Runnable, priority: Int) {
        priorityExecutor.execute(PriorityRunnable(runnable, priority))
    }

    /**
     * True only when called on the thread that owns the main looper.
     */
    val isMainThread: Boolean
        get() = Looper.myLooper() == Looper.getMainLooper()

    interface Callback<T> {
        fun callback(result: T)
    }


    class CallbackAdapter<T> : ThreadSingleExecutor.RunnableAdapter<T> {
        val callback: Callback<T>?

        constructor(runnable: Runnable, callback: Callback<T>?) : super(runnable, null) {
            this.callback = callback
        }

        constructor(callable: Callable<T>, callback: Callback<T>?) : super(callable) {
            this.callback = callback
        }

        companion object {
            @Suppress("UNCHECKED_CAST")
            private fun <T> notifyCallback(callbackAdapter: CallbackAdapter<T>, result: T?) {
                callbackAdapter.callback?.callback(result as T)
            }
        }

        // delivers the result (or null on failure) to the callback on the main thread
        @Throws(Exception::class)
        override fun call(): T {
            val result: T
            try {
                result = super.call() as T
            } catch (e: Throwable) {
                // On failure the callback gets null on the main thread, and the error is rethrown
                // so the Future also fails.
                mainHandler.post { notifyCallback<T>(this, null) }
                throw e
            }
            mainHandler.post { notifyCallback(this, result) }
            return result
        }
    }

    class PriorityRunnable(
        private val runnable: Runnable?,
        val priority: Int
    ) : Runnable, Comparable<PriorityRunnable> {

        /**
         * The order is reversed: a higher priority compares as smaller, so PriorityBlockingQueue
         * hands it out first, and priority 5 runs before 1.
         */
        override fun compareTo(other: PriorityRunnable) =
            if (priority<other.priority) 1 else if (priority>other.priority) -1 else 0


        override fun run() {
            runnable?.run()
        }
    }
}
