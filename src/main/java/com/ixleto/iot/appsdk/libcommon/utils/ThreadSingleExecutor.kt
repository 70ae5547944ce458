/*
 * Runs submitted work one task at a time on one background thread per instance, naming each thread
 * from a counter shared across instances. Runnables are wrapped in RunnableAdapter so both forms
 * go through the same Callable submit path. Shutdown blocks new submissions, waits up to five
 * seconds for queued work, then forces cancellation.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class ThreadSingleExecutor {
    open class RunnableAdapter<T> : Callable<T?> {

        var runnable : Runnable? = null
        var result : T? = null

        constructor(runnable: Runnable?, result: T?) {
            this.runnable = runnable
            this.result = result
        }

        var callable : Callable<out T?>? = null

        constructor(callable: Callable<out T?>) {
            this.callable = callable
        }

        /**
         * Runs the runnable if one was given and returns the preset result; otherwise it calls the
         * callable and stores its value in result before returning it.
         */
        override fun call() : T? {
            val runnable = runnable
            if (runnable != null) {
                runnable.run()
            } else {
                callable?.let { result = it.call() }
            }
            return result
        }
    }

    companion object {
        private const val TAG = "ThreadSingleExecutor"

        // Shared by all instances so thread names stay unique
        private val threadSequence = AtomicInteger(1)
    }

    private val executor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "Thread-seq#" + threadSequence.getAndIncrement())
    }

    fun <T> execute(callable: Callable<T>) : Future<T> {
        return executor.submit(callable)
    }

    fun execute(runnable: Runnable) {
        // The Future is discarded, so the caller sees neither completion nor exceptions.
        execute(RunnableAdapter(runnable, null))
    }

    fun shutdown() {
        IoTLogger.d(TAG, "shutdown $executor")
        executor.shutdown() // 禁用新任务的提交

        try {
            // 等待已提交任务执行完成
            if (! executor.awaitTermination(5, TimeUnit.SECONDS)) {
                executor.shutdownNow() // 取消当前执行的任务
            }
        } catch (e : InterruptedException) {
            executor.shutdownNow()
            // Restores the interrupt flag so code further up can still see the interruption.
            Thread.currentThread().interrupt()
            IoTLogger.e(TAG, "InterruptedException  $executor", e)
        }
    }
}
