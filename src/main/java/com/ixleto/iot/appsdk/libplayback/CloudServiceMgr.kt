/*
 * Queries a device's cloud storage service over authenticated gateway calls, both its current
 * service and its service history. Each method sends to a fixed path through
 * GatewayAPIUtil.authRequest and wraps the caller's IoTCallback in IoTCallbackWrapper. Each also
 * names the response class to parse, so results reach the caller only through that callback.
 */
package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallbackWrapper
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libplayback.model.DeviceCurrentServiceRsp
import com.ixleto.iot.appsdk.libplayback.model.DeviceServiceHistoryReq
import com.ixleto.iot.appsdk.libplayback.model.DeviceServiceHistoryRsp

object CloudServiceMgr {

    /**
     * 设备当前云服务查询
     * */
    @JvmStatic
    fun deviceCurrentService(iotId: String, iotCallback: IoTCallback) {
        GatewayAPIUtil.authRequest(
            "/client/device/cloudstorage/current/get",
            mapOf("iotId" to iotId),
            IoTCallbackWrapper(iotCallback),
            DeviceCurrentServiceRsp::class.java
        )
    }

    /**
     * 设备查询历史云服务
     * */
    @JvmStatic
    fun deviceServiceHistory(deviceServiceHistoryReq: DeviceServiceHistoryReq, iotCallback: IoTCallback) {
        GatewayAPIUtil.authRequest(
            "/client/device/cloudstorage/history",
            deviceServiceHistoryReq,
            IoTCallbackWrapper(iotCallback),
            DeviceServiceHistoryRsp::class.java
        )
    }
}
