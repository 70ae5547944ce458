package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil
import com.ixleto.iot.appsdk.libsignaling.signaling.LanLinkSignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SpecialSignalingDeviceMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ThumbnailInfo
import java.lang.ref.SoftReference

/**
 * Live thumbnails of devices: a picture that the device takes on request, kept in memory and in
 * preferences until its download URL expires.
 */
object DeviceThumbnailMgr {

    val mDeviceThumbnailMap: MutableMap<String, SoftReference<ThumbnailInfo>?> = mutableMapOf()

    val mDeviceThumbnailBackupMap: MutableMap<String, SoftReference<ThumbnailInfo>?> = mutableMapOf()

    /**
     * A live thumbnail of the device: the cached one while its URL is valid, else a new one that
     * the device takes through its signaling channel.
     */
    @JvmStatic
    fun getLiveThumbnail(deviceInfo: DeviceInfo, listener: OnResultListener<ThumbnailInfo>) {
        val cacheKey = deviceInfo.iotId
        val prefKey = "SP_KEY_LIVE_THUMBNAIL_${deviceInfo.iotId}"
        val cached = mDeviceThumbnailMap[cacheKey]?.get()
            ?: JsonUtils.parseJson(SharedPreferenceUtil.getString(prefKey, ""), ThumbnailInfo::class.java)
        if (cached != null && cached.expiredTime > System.currentTimeMillis()) {
            cached.iotId = deviceInfo.iotId
            listener.onResult(cached)
            return
        }
        val protocol = if (deviceInfo.isSpecialDevice()) {
            SpecialSignalingDeviceMgr
        } else if (deviceInfo.isLanDevice()) {
            LanLinkSignalingDeviceMgr
        } else {
            SignalingDeviceMgr
        }
        InvokeDevicePicService(
            protocol, deviceInfo, emptyMap(),
            InvokeServiceOnResultListener(deviceInfo, OnResultListenerWrapper(listener), cacheKey, prefKey)
        ).invoke()
    }
}
