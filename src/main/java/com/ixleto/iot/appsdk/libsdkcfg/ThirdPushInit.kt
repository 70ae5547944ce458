/*
 * Registers third-party push through a class looked up by name, so the push module can be left out
 * of a build. Both calls log and swallow any failure.
 */
package com.ixleto.iot.appsdk.libsdkcfg

import android.app.Application

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger

/**
 * 反射调用三方推送注册
 */
object ThirdPushInit {
    /**
     * Volatile makes the flag written by init visible to registerRefresh on other threads.
     */
    @Volatile
    var initialized: Boolean = false
        private set

    fun init(context: Application) {
        if (initialized) {
            return
        }
        // Set before the reflective call, so a failed init is not retried and registerRefresh
        // still goes ahead.
        initialized = true
        try {
            val cls = Class.forName("com.ixleto.iot.appsdk.libpush.ThirdPushRegister")
            val initMethod = cls.getDeclaredMethod("init", Application::class.java)
            initMethod.invoke(cls, context)
        } catch (e: Exception) {
            IoTLogger.w("ThirdPushInit", "Exception:not found libpush.ThirdPushRegister init " + e.message + ", ignore")
        } catch (e: Error) {// e.g. NoClassDefFoundError when a push SDK is missing
            IoTLogger.w("ThirdPushInit", "Error:not found libpush.ThirdPushRegister init " + e.message + ", ignore")
        }
    }

    fun registerRefresh(context: Application) {
        // Refresh is skipped until init has been called once.
        if (!initialized) {
            return
        }
        try {
            val cls = Class.forName("com.ixleto.iot.appsdk.libpush.ThirdPushRegister")
            val initMethod = cls.getDeclaredMethod("registerRefresh", Application::class.java)
            initMethod.invoke(cls, context)
        } catch (e: Exception) {
            IoTLogger.w("ThirdPushInit", "Exception:not found libpush.ThirdPushRegister register " + e.message + ", ignore")
        } catch (e: Error) {
            IoTLogger.w("ThirdPushInit", "Error:not found libpush.ThirdPushRegister register " + e.message + ", ignore")
        }
    }
}
