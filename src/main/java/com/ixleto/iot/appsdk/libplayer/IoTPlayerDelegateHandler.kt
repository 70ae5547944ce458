/*
 * Routes every call made on an IoTPlayerCtrl through a dynamic proxy: getController builds the
 * proxy around this handler, and invoke picks a target for each call by its method signature.
 * Calls that match a public IoTPlayerCtrlImpl method go to the controller; others go to the media
 * player the controller exposes. Every call except initRenderView runs on a background executor
 * under a timeout. Errors, timeouts and any call after destroy are logged and turned into a
 * default from getDefaultValue instead of reaching the caller. The executor is created lazily and
 * dropped after a timeout or destroy.
 */
package com.ixleto.iot.appsdk.libplayer

import android.content.Context
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager
import com.ixleto.iot.appsdk.libcommon.utils.ThreadSingleExecutor
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerStateEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerTypeEnum
import com.ixleto.iot.appsdk.libplayer.enums.VideoDecodeModeEnum
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Each handler owns its own controller, so each getController call yields an independent player.
 */
class IoTPlayerDelegateHandler(context: Context, callback: IoTPlayerCtrlInterface.SurfaceViewInitCallback?) :
    InvocationHandler {
    private val controller = IoTPlayerCtrlImpl(context, callback)
    /**
     * Keys come from getMethodSignature and all map to controller. A signature not found here goes
     * to the player from controller.iotMediaPlayer.
     */
    private val methodTargets = ConcurrentHashMap<String, Any>()
    /**
     * Set by invoke when destroy is routed; once true it is never cleared, because invoke returns
     * early before reaching the assignment again.
     */
    private var destroying = false
    /**
     * Null until first use and again after releaseExecutor; creation and release lock on this
     * handler.
     */
    private var executor: ThreadSingleExecutor? = null

    companion object {
        const val logTag = "IoTPlayerDelegateHandler"

        // methods that run directly on the calling thread
        private val excludedMethods = arrayOf("initRenderView")

        /**
         * Fallback result: primitives get -1 or false, the listed types get fixed values, and
         * anything else gets null, including void and boxed types such as Int?. Example: after
         * destroy, getVolume returns -1.0f and getPlayStatus returns STOPPED.
         */
        @Suppress("UNCHECKED_CAST")
        private fun <T> getDefaultValue(c: Class<T>): T? {
            return when (c) {
                Int::class.javaPrimitiveType -> -1
                Float::class.javaPrimitiveType -> -1.0f
                Double::class.javaPrimitiveType -> -1.toDouble()
                Long::class.javaPrimitiveType -> -1.toLong()
                Boolean::class.javaPrimitiveType -> false
                String::class.java -> ""
                IoTPlayerStateEnum::class.java -> IoTPlayerStateEnum.STOPPED
                VideoDecodeModeEnum::class.java -> VideoDecodeModeEnum.HARDWARE
                IoTPlayerTypeEnum::class.java -> IoTPlayerTypeEnum.PLAYER_RTC
                // A new IoTPlayerParam on each call, so the fallback is never the controller's own
                // instance.
                IoTPlayerParam::class.java -> IoTPlayerParam()
                else -> null
            } as T?
        }

        private fun shutdownExecutor(execThread: ThreadSingleExecutor?) {
            execThread?.shutdown()
        }

        /**
         * Logs and rethrows, so the exception leaves the Callable it runs in.
         */
        @Throws(IllegalAccessException::class, InvocationTargetException::class)
        private fun invokeMethod(
            handler: IoTPlayerDelegateHandler,
            target: Any,
            method: Method,
            args: Array<Any>?
        ): Any? {
            return try {
                // The proxy passes null args for a call with no parameters, so the call is made
                // without a spread.
                if (args == null) {
                    method.invoke(target)
                } else {
                    method.invoke(target, *args)
                }
            } catch (e: Exception) {
                IoTLogger.e(logTag, "Error executing method: ", e)
                throw e
            }
        }

        fun getController(context: Context, callback: IoTPlayerCtrlInterface.SurfaceViewInitCallback?): IoTPlayerCtrl {
            // The proxy implements only IoTPlayerCtrl, so casting it to IoTPlayerCtrlImpl fails;
            // equals, hashCode and toString on it also pass through invoke.
            return Proxy.newProxyInstance(
                IoTPlayerCtrl::class.java.classLoader,
                arrayOf<Class<*>>(IoTPlayerCtrl::class.java),
                IoTPlayerDelegateHandler(context, callback)
            ) as IoTPlayerCtrl
        }

        /**
         * The key joins the return type, the name and the parameter types, all by simple name.
         * Example: setVolume(Float) gives void_setVolume_float and getTracePathMsg gives
         * String_getTracePathMsg_Map_int.
         */
        fun getMethodSignature(method: Method): String {
            return StringBuilder().apply {
                append(method.returnType.simpleName)
                append("_")
                append(method.name)
                for (param in method.parameterTypes) {
                    append("_").append(param.simpleName)
                }
            }.toString()
        }
    }

    init {
        // getMethods includes inherited public methods such as hashCode and toString, so those
        // calls on the proxy also go to the controller.
        for (method in IoTPlayerCtrlImpl::class.java.methods) {
            methodTargets[getMethodSignature(method)] = controller
        }
    }

    @Throws(InterruptedException::class, ExecutionException::class, TimeoutException::class)
    private fun executeWithTimeout(target: Any, method: Method, args: Array<Any>?): Any? {
        ensureExecutor()
        val future = executor?.execute(Callable {
            invokeMethod(this, target, method, args)
        })
        // Waits 1500 ms when called on the main thread and 3000 ms otherwise; on timeout the task
        // is cancelled with cancel(true), and the TimeoutException goes up to invoke.
        val timeout = if (ThreadManager.isMainThread) 1500L else 3000L
        return future?.let {
            try {
                it.get(timeout, TimeUnit.MILLISECONDS)
            } catch (e: TimeoutException) {
                it.cancel(true)
                throw e
            }
        }
    }

    /**
     * Double-checked creation: the unlocked test skips the lock once an executor exists, and the
     * locked test stops two threads from each creating one.
     */
    private fun ensureExecutor() {
        if (executor == null) {
            synchronized(this) {
                if (executor == null) {
                    executor = ThreadSingleExecutor().also {
                        IoTLogger.i(logTag, "create thread execThread=$it")
                    }
                }
            }
        }
    }

    /**
     * Detaches the executor under the lock and calls shutdown on a new thread, not the calling
     * one; a later ensureExecutor creates a replacement.
     */
    private fun releaseExecutor() {
        IoTLogger.i(logTag, "release. shutdown thread execThread=$executor")
        if (executor != null) {
            synchronized(this) {
                val exec = executor
                if (exec != null) {
                    executor = null
                    Thread { shutdownExecutor(exec) }.start()
                }
            }
        }
    }

    override operator fun invoke(proxy: Any, method: Method, args: Array<Any>?): Any? {
        val methodSignature = getMethodSignature(method)

        // After destroy, every call, a second destroy included, only logs and returns a default.
        if (destroying) {
            IoTLogger.w(logTag, "called destroy. method=$methodSignature")
            return getDefaultValue(method.returnType)
        }

        val target = methodTargets[methodSignature]

        return try {
            // No controller method has this signature, so the call goes to the media player, which
            // is read from the controller on the calling thread; if the media player is null, the
            // call is dropped with a default.
            if (target == null) {
                val iotMediaPlayer = controller.iotMediaPlayer
                if (iotMediaPlayer != null) {
                    return executeWithTimeout(iotMediaPlayer, method, args)
                }
                IoTLogger.e(logTag, "IoTMediaPlayer is null, please check the initialization code, error method=$methodSignature")
                return getDefaultValue(method.returnType)
            }

            // Set before destroy runs, so later calls are already refused while destroy is still
            // running or after it has timed out.
            destroying = method.name == "destroy"

            // Matched by name, so any initRenderView overload runs directly on the calling thread
            // with no timeout.
            if (method.name !in excludedMethods) {
                executeWithTimeout(target, method, args).also {
                    // The executor is released once destroy returns. A failing destroy releases it
                    // in the catch branches.
                    if (destroying) releaseExecutor()
                }
            } else {
                try {
                    if (args == null) {
                        method.invoke(target)
                    } else {
                        method.invoke(target, *args)
                    }
                } catch (e: Exception) {
                    IoTLogger.e(logTag, "Error executing method: ", e)
                    throw e
                }
            }
        } catch (e: InvocationTargetException) {
            IoTLogger.e(logTag, "$methodSignature InvocationTargetError:", e)
            // Prints the exception thrown inside the invoked method, which the wrapper otherwise
            // hides.
            e.targetException.printStackTrace()
            getDefaultValue(method.returnType)
        } catch (e: IllegalAccessException) {
            IoTLogger.e(logTag, "$methodSignature IllegalAccessException occurred: ", e)
            getDefaultValue(method.returnType)
        } catch (e: NullPointerException) {
            IoTLogger.e(logTag, "$methodSignature NullPointerException occurred: ", e)
            getDefaultValue(method.returnType)
        } catch (e: TimeoutException) {
            IoTLogger.e(logTag, "$methodSignature TimeoutException occurred: ", e)
            // The worker may still be stuck in the timed-out call, so it is dropped and the next
            // routed call gets a new executor.
            releaseExecutor()
            getDefaultValue(method.returnType)
        } catch (e: Throwable) {
            IoTLogger.e(logTag, "$methodSignature invoke error", e)
            if (destroying) releaseExecutor()
            getDefaultValue(method.returnType)
        }
    }
}
