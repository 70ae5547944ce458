/*
 * Fetches a cloud playback URL for a device and time range through RequestSampleCache in
 * cache-first mode. The cache calls doRequest with a map holding deviceInfo and seekParam, and
 * getCacheKey reads the same map. doRequest hands both to fetchPlayUrl, which widens the time
 * range, picks a lens and turns the callback-based getVodPlayUrl call into a suspending result.
 * Failures come back as null rather than as exceptions.
 */
package com.ixleto.iot.appsdk.libplayer

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libplayback.CloudPlayback
import com.ixleto.iot.appsdk.libplayback.SpecialCloudPlayback
import com.ixleto.iot.appsdk.libplayback.model.VodUrlGetReq
import com.ixleto.iot.appsdk.libplayback.model.VodUrlRsp
import com.ixleto.iot.appsdk.libplayer.model.IoTDeviceInfo
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceSDKAbilityEnum
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class PlaybackUrlGetter :
    RequestSampleCache<String>(RequestSampleCache.CacheMode.CACHE_FIRST, 1000 * 60 * 10, 1000 * 60 * 10 + 1000) {
    override fun getNewTag() = "PlaybackUrlGetter"

    suspend fun fetchPlayUrl(
        deviceInfo: IoTDeviceInfo,
        seekParam: IoTPlayerSeekParam
    ): String? {
        // Decides whether the request below goes to SpecialCloudPlayback or to CloudPlayback.
        val isSpecialDevice = deviceInfo.isSpecialDevice()

        val beginTime = seekParam.beginTime
        // An empty range becomes five minutes long: beginTime 1000 and endTime 1000 give 301000.
        val endTime = seekParam.endTime.let {
            if (it == beginTime) {
                beginTime + 5 * 60 * 1000
            } else {
                it
            }
        }

        // Shorter ranges are stretched to 15 seconds: beginTime 1000 and endTime 6000 give 16000.
        // The request still keeps the original beginTime.
        val minLength = 15000L
        val newEndTime = if ((endTime - beginTime) < minLength) {
            beginTime + minLength
        } else {
            endTime
        }

        // Devices that join lens streams are always requested on lens 0
        val newLensId =
            (if (!deviceInfo.isSupportSDKAbility(DeviceSDKAbilityEnum.SDK_ABILITY_JOIN_LENS_STREAM))
                deviceInfo.lensId
            else
                0).let { it ?: 0 }

        // Used only to tag the log lines below.
        val key = deviceInfo.deviceName + "_" + newLensId


        // Suspends until one of the two callbacks runs. Each callback resumes the continuation, so
        // the listener must be invoked exactly once.
        return suspendCoroutine { ctn ->
            val requestOption = object : OnResultListener<VodUrlRsp> {
                override fun onResult(result: VodUrlRsp) {
                    IoTLogger.d(TAG, "$key getPlayUrl url=${result.vodUrl}")
                    ctn.resume(result.vodUrl)
                }

                override fun onError(error: IoTSDKError) {
                    IoTLogger.e(TAG, "$key getPlayUrl ", error)
                    ctn.resume(null)
                }

            }

            val req = VodUrlGetReq(deviceInfo.iotId, beginTime, newEndTime, newLensId)
            if (isSpecialDevice) {
                SpecialCloudPlayback.getVodPlayUrl(req, requestOption)
            } else {
                CloudPlayback.getVodPlayUrl(req, requestOption)
            }
        }
    }

    /**
     * The casts throw if either map entry is missing or is of another type.
     */
    override suspend fun doRequest(cacheParams: Map<*, *>): String? {
        val deviceInfo = cacheParams["deviceInfo"] as IoTDeviceInfo
        val seekParam = cacheParams["seekParam"] as IoTPlayerSeekParam
        return fetchPlayUrl(deviceInfo, seekParam)
    }

    /**
     * Uses the seekParam's own endTime from before fetchPlayUrl widens it, so an empty range and
     * its five-minute expansion get different keys.
     */
    override suspend fun getCacheKey(params: Map<*, *>): String {
        val seekParam = params["seekParam"] as IoTPlayerSeekParam
        val deviceInfo = params["deviceInfo"] as IoTDeviceInfo
        // The key is iotId followed by beginTime and endTime, so requests that differ in end time
        // get separate cached URLs. The lens is left out, as a cached request is always on lens 0.
        return deviceInfo.iotId + seekParam.beginTime + "_" + seekParam.endTime
    }
}
