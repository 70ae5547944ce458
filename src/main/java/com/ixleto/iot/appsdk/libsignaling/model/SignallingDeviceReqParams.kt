package com.ixleto.iot.appsdk.libsignaling.model

/**
 * 发送到设备的请求消息体
 */
data class SignallingDeviceReqParams(

    // 消息id
    var id: String,

    // 方法名
    var method: String,

    // 请求参数
    var params: Map<String, Any>? =  null,

    // 系统相关的参数
    var sys: SignallingReqSys? = null,

    ) {

    // device name
    var deviceName : String?= null
    // 产品key
    var productKey : String?= null
    // 镜头id
    var lensId: Int= 0

    // 协议版本
    val version = "1.0"
}
