package com.ixleto.iot.appsdk.libplayer

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libuserdevicemgr.CacheDataPreload
import java.util.concurrent.Semaphore
import kotlin.coroutines.cancellation.CancellationException

class ThingPropertiesChecker(
    private val pusher: IoTMediaPusher,
    private val semaphore: Semaphore
) {
    /**
     * The semaphore is released in finally, once per call, whether the preload succeeds or throws.
     * Cancellation is rethrown; any other Throwable is logged and not rethrown.
     */
    suspend fun checkThingProperties() {
        try {
            val deviceInfo = pusher.deviceInfo

            CacheDataPreload.preloadThingProperties(deviceInfo)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            IoTLogger.e("IoTMediaPusher", "checkThingProperties error", e)
        } finally {
            semaphore.release()
        }
    }
}
