/*
 * Sends device firmware and app update requests to the gateway API through
 * GatewayAPIUtil.authRequest, and each reply goes back through an IoTCallbackWrapper around the
 * caller's callback. Most methods forward a caller-built request model unchanged, while the
 * multi-device confirmUpgrade overload builds its body from plain ids. The object holds no state.
 * The three check calls pass a response class and the two confirm calls pass null.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallbackWrapper
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libuserdevicemgr.model.AppOTAReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.AppOTARsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.OTACheckReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.OTACheckRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.OTADeviceReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.OTAProgressRsp

object DeviceOTAMgr {

    /**
     * Single device OTA confirm
     */

    @JvmStatic
    fun confirmUpgrade(singleConfirmReq: OTADeviceReq, iotCallback: IoTCallback) {
        // Uses the same OTADeviceReq type as checkProgress but a separate single-device confirm
        // path.
        GatewayAPIUtil.authRequest(
            "/client/living/ota/confirm/single",
            singleConfirmReq,
            IoTCallbackWrapper(iotCallback),
            null
        )
    }

    /**
     * Multiple devices OTA confirm
     */
    @JvmStatic
    fun confirmUpgrade(devices: List<String>, iotCallback: IoTCallback) {
        // Each id becomes its own one-entry map, so ["a", "b"] gives {devices: [{iotId: a},
        // {iotId: b}]}; an empty list is still sent as an empty devices list.
        val body = mapOf(
            Pair("devices", devices.map { mapOf(Pair("iotId", it)) })
        )

        GatewayAPIUtil.authRequest(
            "/client/living/ota/confirm",
            body,
            IoTCallbackWrapper(iotCallback),
            null
        )
    }

    /**
     * Check the app version
     */
    @JvmStatic
    fun checkAppVersion(checkReq: AppOTAReq, iotCallback: IoTCallback) {
        GatewayAPIUtil.authRequest(
            "/client/app/ota/check",
            checkReq,
            IoTCallbackWrapper(iotCallback),
            AppOTARsp::class.java
        )
    }

    /**
     * check the ota progress
     */
    @JvmStatic
    fun checkProgress(checkReq: OTADeviceReq, iotCallback: IoTCallback) {
        GatewayAPIUtil.authRequest(
            "/client/living/ota/progress/get",
            checkReq,
            IoTCallbackWrapper(iotCallback),
            OTAProgressRsp::class.java
        )
    }

    /**
     * check the firmware version
     */

    @JvmStatic
    fun checkVersion(checkReq: OTACheckReq, iotCallback: IoTCallback) {
        GatewayAPIUtil.authRequest(
            "/client/living/ota/firmware/file/get",
            checkReq,
            IoTCallbackWrapper(iotCallback),
            OTACheckRsp::class.java
        )
    }

}
