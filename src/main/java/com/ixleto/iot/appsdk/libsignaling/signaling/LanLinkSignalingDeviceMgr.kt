/*
 * Signaling protocol for the direct LAN device channel, kept as a single shared object. It builds
 * its client only from signalAddressInfo, so that field has to be assigned before a client is
 * requested; while it is null, no client is created. Resetting the signaling does nothing here.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.DirectoryMgrUtils
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingChannelModeItemEnum
import com.ixleto.iot.appsdk.libsignaling.model.SignalAddressInfo
import rtcx.im.sdk.SigConnection

/**
 * SDK 直连设备通道DeviceMgr
 */
internal object LanLinkSignalingDeviceMgr : AbstractSignalingProtocol() {
    private val logTag = LanLinkSignalingDeviceMgr::class.java.simpleName
    /**
     * Stays null until set from outside, and while it is null createSignalingClient returns null.
     */
    var signalAddressInfo: SignalAddressInfo? = null
    /**
     * This channel has no state of its own to clear on reset.
     */
    override fun onSignalingReset() {

    }

    override fun createSignalingClient(): SigConnection? {
        IoTLogger.d(
            logTag,
            "createSignalingClient signalAddressInfo=${signalAddressInfo}"
        )
        return signalAddressInfo?.run {
            // The address is wrapped in a one-element list before serialization, so
            // formatAddressInfo always receives a JSON array.
            val signalAddressInfoJsonStr = formatAddressInfo(JsonUtils.toJsonString(listOf(this)))
            // The current user id is passed as a string, along with the app cache directory and an
            // empty final argument.
            SigConnection.createClient(
                signalAddressInfoJsonStr,
                IoTUserInfoCenter.userId.toString(),
                DirectoryMgrUtils.getAppCacheDir(),
                ""
            )
        }
    }

    override fun getCurrentChannel(): SignalingChannelModeItemEnum {
        return SignalingChannelModeItemEnum.LAN_DEVICE_CHANNEL
    }

    override fun getLogTag(): String = logTag

    /**
     * This key is fixed for the LAN channel, unlike the keys of other channels.
     */
    override fun getDeviceTokenKey(): String = "lan_device_token"
}
