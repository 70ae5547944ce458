/*
 * Runs a one-off preload of one device's thing properties inside a coroutine scope, logging any
 * thrown error instead of propagating it.
 */
package com.ixleto.iot.appsdk.libplayer

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libplayer.model.IoTDeviceInfo
import com.ixleto.iot.appsdk.libuserdevicemgr.CacheDataPreload
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.Semaphore

/**
 * 属性检测预加载
 */
private class ThingPropertiesPreloader(
    private val deviceInfo: IoTDeviceInfo,
    private val semaphore: Semaphore
) {
    suspend fun CoroutineScope.preload() {
        try {
            CacheDataPreload.preloadThingProperties(deviceInfo)
        } catch (t: Throwable) {
            IoTLogger.e("IoTPlayerView", "checkThingProperties error", t)
        } finally {
            // Released in finally, so anything waiting on the semaphore gets its permit back
            // whether or not the preload threw.
            semaphore.release()
        }
    }
}
