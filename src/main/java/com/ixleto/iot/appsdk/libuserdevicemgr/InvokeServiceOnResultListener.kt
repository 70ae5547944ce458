/*
 * Receives the reply to a device picture request, turns it into a ThumbnailInfo tagged with the
 * device's iotId, and hands it to the wrapped listener before caching it in memory and in shared
 * preferences.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ThumbnailInfo
import java.lang.ref.SoftReference

class InvokeServiceOnResultListener(
    private val info: DeviceInfo,
    private val wrapper: OnResultListenerWrapper<ThumbnailInfo>,
    private val cacheKey: String,
    private val prefKey: String
) : OnResultListener<SignallingRsp> {
    override fun onResult(result: SignallingRsp) {
        // The payload is serialised back to JSON and parsed as ThumbnailInfo, so a null result
        // means it could not be read as one.
        val thumbnail =
            JsonUtils.parseJson(JsonUtils.toJsonString(result.data), ThumbnailInfo::class.java)
        if (thumbnail != null) {
            thumbnail.iotId = info.iotId
            wrapper.onResult(thumbnail)
            synchronized(this) {
                // The previous soft reference, which may be null, is kept in the backup map before
                // the new thumbnail replaces it; the JSON copy in shared preferences remains after
                // the soft reference is cleared.
                DeviceThumbnailMgr.mDeviceThumbnailBackupMap[cacheKey] =
                    DeviceThumbnailMgr.mDeviceThumbnailMap[cacheKey]
                DeviceThumbnailMgr.mDeviceThumbnailMap[cacheKey] = SoftReference(thumbnail)
                SharedPreferenceUtil.putString(prefKey, JsonUtils.toJsonString(thumbnail))
            }
        } else {
            // An unreadable reply is only logged, and the wrapped listener gets neither a result
            // nor an error.
            IoTLogger.e(
                "DeviceThumbnailMgr",
                "getLiveThumbnail " + " " + info.iotId + " " + result
            )
        }
    }

    override fun onError(error: IoTSDKError) {
        IoTLogger.e("DeviceThumbnailMgr", "getLiveThumbnail ${info.iotId}", error)
        wrapper.onError(error)
    }

}
