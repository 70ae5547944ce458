/*
 * Loads native libraries either through SoLoader, reached by reflection so there is no
 * compile-time dependency, or through System.loadLibrary. enableSoLoader sets the switch that each
 * loadLibrary call reads. The reflected Method and instance are cached after the first successful
 * lookup. Any Exception during lookup or invocation falls back to System.loadLibrary, so only a
 * failing system load surfaces to the caller.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import java.lang.reflect.Method
import kotlin.jvm.JvmStatic

/**
 * soLoader 加载方式适配
 */
object IoTSoLoader {

    private const val TAG = "IoTSoLoader"

    private var soLoaderInstance: Any? = null

    private var loadLibraryMethod: Method? = null

    var enabled: Boolean = false

    @JvmStatic
    fun enableSoLoader(enable: Boolean) {
        enabled = enable
    }

    @JvmStatic
    fun loadLibrary(shortName: String) {
        if (enabled) {
            try {
                // Both fields are checked, so a lookup that found the method but failed to create
                // the instance is repeated on the next call.
                if (soLoaderInstance == null || loadLibraryMethod == null) {
                    val soLoaderClass = Class.forName("com.facebook.soloader.SoLoader")
                    loadLibraryMethod = soLoaderClass.getMethod("loadLibrary", String::class.java)
                    soLoaderInstance = soLoaderClass.newInstance()
                }
                // Exceptions thrown inside the loader arrive wrapped in InvocationTargetException
                // and take the generic fallback branch below.
                loadLibraryMethod!!.invoke(soLoaderInstance, shortName)
            } catch (e: ClassNotFoundException) {
                IoTLogger.w(TAG, "ClassNotFoundException: facebook soloader , use System.loadLibrary")
                System.loadLibrary(shortName)
            } catch (e: Exception) {
                IoTLogger.w(TAG, "Exception: " + e.message + " , use System.loadLibrary")
                System.loadLibrary(shortName)
            }
        } else {
            System.loadLibrary(shortName)
        }
    }

}
