/*
 * Warms caches for one device before it is shown. It asks the playback layer to pre-request the
 * device's current service, fetches the device's thing properties into its DeviceInfo, and calls
 * PanelDevice.getInstance with the device's ids. Each step is skipped for inactive devices. Each
 * target is reached through reflection, so a failed lookup or call is logged as a warning instead
 * of being thrown.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libplayback.DeviceCurrentServiceCacheMgr
import com.ixleto.iot.appsdk.libthing.PanelDevice
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 缓存数据预加载
 *
 */
object CacheDataPreload {

    /**
     * 当前服务缓存
     */
    fun preloadCurrentService(deviceInfo: DeviceInfo) {
        // Devices whose status equals NOT_ACTIVE's status code have nothing to preload, so no
        // reflective call is made.
        if (deviceInfo.status == DeviceStatus.NOT_ACTIVE.status) {
            return
        }

        try {
            // The method is looked up by name and by its single String parameter. If it is absent,
            // getDeclaredMethod throws NoSuchMethodException, and the catch below logs it.
            val method = DeviceCurrentServiceCacheMgr::class.java.getDeclaredMethod("preRequest",String::class.java)
            method.invoke(
                DeviceCurrentServiceCacheMgr::class.java,
                deviceInfo.iotId
            )
        } catch (e: Throwable) {
            IoTLogger.w("CacheDataPreload", "not found libplayback.DeviceCurrentServiceCacheMgr", e)
        }
    }

    /**
     * Thing属性预加载
     */
    suspend fun preloadThingProperties(deviceInfo: DeviceInfo): Map<String, Any>? {
        // Returns null at once, without suspending, for inactive devices.
        if (deviceInfo.status == DeviceStatus.NOT_ACTIVE.status) {
            return null
        }

        // Suspends the caller until the listener fires. Each branch below resumes with either the
        // map or null, including the reflection failure, so a missing method does not leave the
        // caller suspended.
        return suspendCoroutine { continuation ->
            try {
                val method = PanelDevice::class.java.getDeclaredMethod("getThingExtra", String::class.java, OnResultListener::class.java)
                method.invoke(
                    PanelDevice::class.java, deviceInfo.iotId, object : OnResultListener<Map<String, Any>> {
                    override fun onResult(result: Map<String, Any>?) {
                        // Merges the fetched map into the DeviceInfo's thingProperties as a side
                        // effect. A null result leaves them unchanged and is still returned.
                        result?.let { deviceInfo.thingProperties.putAll(it) }

                        continuation.resume(result)
                    }

                    override fun onError(error: IoTSDKError) {
                        // Errors are turned into null, so callers cannot tell a failed fetch from
                        // an inactive device.
                        continuation.resume(null)
                    }
                }
                )
            } catch (e: Throwable) {
                IoTLogger.w("CacheDataPreload", "not found libthing.PanelDevice", e)
                continuation.resume(null)
            }
        }
    }

    /**
     * 订阅设备属性
     */
    fun subscribeDevice(deviceInfo: DeviceInfo) {
        if (deviceInfo.status == DeviceStatus.NOT_ACTIVE.status) {
            return
        }

        try {
            // getInstance takes iotId, productKey and deviceName as three Strings. Its return
            // value is discarded, so only the call's side effects matter.
            val method = PanelDevice::class.java.getDeclaredMethod("getInstance", String::class.java, String::class.java, String::class.java)
            method.invoke(
                PanelDevice::class.java, deviceInfo.iotId, deviceInfo.productKey, deviceInfo.deviceName
            )
        } catch (e: Throwable) {
            IoTLogger.w("CacheDataPreload", "not found libthing.PanelDevice", e)
        }
    }
}
