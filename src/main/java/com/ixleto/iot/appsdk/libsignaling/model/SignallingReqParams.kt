package com.ixleto.iot.appsdk.libsignaling.model

import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter

/**
 * 请求消息体
 */
data class SignallingReqParams(
    // 产品key
    var productKey : String,

    // 设备名称
    var deviceName : String,

    // 镜头id
    var lensId : Int,

    // 消息id
    var id: String,

    // 方法名
    var method: String,

    // 请求参数
    var params: Map<String, Any?>? =  null,

    // 系统相关的参数
    var sys: SignallingReqSys? = null,

    ) {

    // 手机的唯一标识
    val srcUniqueId = IoTCfgCenter.mobileUniqueId

    // 协议版本
    val version = "1.0"
}
