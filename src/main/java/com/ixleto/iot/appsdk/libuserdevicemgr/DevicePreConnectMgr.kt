/*
 * Asks an online camera device to pre-connect its live stream over RTC, limiting each product,
 * device name and lens to one request per 15-second window. A deadline in epoch milliseconds is
 * stored in shared preferences before the request is sent, and later calls made before it passes
 * return early. The command goes through one of three signaling managers chosen by device type,
 * with a null callback, so the caller never learns the outcome.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil
import com.ixleto.iot.appsdk.libsignaling.enums.ThingInvokeServiceType
import com.ixleto.iot.appsdk.libsignaling.enums.ThingMediaGetProtocol
import com.ixleto.iot.appsdk.libsignaling.signaling.LanLinkSignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SpecialSignalingDeviceMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo

/**
 * Device pre-connect
 */
object DevicePreConnectMgr {
    /**
     * Deadlines keyed by iotId are checked ahead of the persisted value, and only a missing entry
     * falls back to shared preferences.
     */
    private val preConnectDeadlines = LinkedHashMap<String, Long>()

    /**
     * Device pre-connect on lens 0, stream channel 0
     *
     * Note：
     * Calls within the valid period of an earlier pre-connect are ignored
     * @param deviceInfo Devices that pre-connect
     */
    @Deprecated(message = "use IoTPlayPreConnectMgr.notifyDevicePreConnect(DeviceInfo) instead",
        replaceWith = ReplaceWith("notifyDevicePreConnect(DeviceInfo)", " com.ixleto.iot.appsdk.libplayer.IoTPlayPreConnectMgr")
    )
    @JvmStatic
    fun preConnect(deviceInfo: DeviceInfo) {
        preConnect(deviceInfo, 0, 0)
    }

    /**
     * Device pre-connect
     *
     * Only online devices are pre-connected.
     *
     * Note：
     * Calls within the valid period of an earlier pre-connect are ignored
     * @param deviceInfo Devices that pre-connect
     */
    @Deprecated(message = "use IoTPlayPreConnectMgr.notifyDevicePreConnect(DeviceInfo) instead",
        replaceWith = ReplaceWith("notifyDevicePreConnect(DeviceInfo)", " com.ixleto.iot.appsdk.libplayer.IoTPlayPreConnectMgr")
    )
    fun preConnect(deviceInfo: DeviceInfo, lensId: Int, streamChannelId: Int) {
        if (deviceInfo.status != DeviceStatus.ONLINE.status) {
            return
        }
        // The key leaves out streamChannelId, so all channels of one lens share a window; e.g.
        // productKey pk, deviceName cam and lens 1 give SP_KEY_LIVE_PRE_CONNECTpkcam1.
        val key = "SP_KEY_LIVE_PRE_CONNECT${deviceInfo.productKey}${deviceInfo.deviceName}${lensId}"
        //Check pre-connected
        var deadline = preConnectDeadlines[deviceInfo.iotId]
        if (deadline == null) {
            deadline = SharedPreferenceUtil.getLong(key, -1L)
        }
        // A stored deadline of 16000 blocks a call made at 10000 or 16000 and lets one at 16001
        // through; the -1 default never blocks.
        if (deadline > 0 && deadline >= System.currentTimeMillis()) {
            return
        }
        val timeout = 15 * 1000L
        val newDeadline = System.currentTimeMillis() + timeout
        // The deadline is saved before the service is invoked, so a request that fails still holds
        // off repeats until it expires.
        SharedPreferenceUtil.putLong(key, newDeadline)
        // Special devices are tested before LAN devices, so a device matching both goes through
        // SpecialSignalingDeviceMgr.
        val signalingMgr = if (deviceInfo.isSpecialDevice()) {
            SpecialSignalingDeviceMgr
        } else if (deviceInfo.isLanDevice()) {
            LanLinkSignalingDeviceMgr
        } else {
            SignalingDeviceMgr
        }
        // With deviceName cam, lens 1 and channel 0 the stream is named cam_1_0 and Channel is
        // sent as the text "0".
        signalingMgr.invokeThingService(
            deviceInfo.productKey,
            deviceInfo.deviceName,
            lensId,
            ThingInvokeServiceType.LIVE_PRE_CONNECT.identifier,
            mapOf(
                Pair("Stream", "${deviceInfo.deviceName}_${lensId}_${streamChannelId}"),
                Pair("Channel", "$streamChannelId"),
                Pair("Protocol", ThingMediaGetProtocol.RTC.type),
                Pair("App", deviceInfo.productKey)
            ),
            null
        )
    }
}
