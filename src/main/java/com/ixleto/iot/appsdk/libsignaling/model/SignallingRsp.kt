package com.ixleto.iot.appsdk.libsignaling.model

/**
 * 接收到的对端的应答消息
 */
data class SignallingRsp(

    // 消息id
    val id: String,

    // 状态码
    val code: Int?= 0,

    // 方法名
    val method: String,

    // 错误消息
    val message: String?,

    // 应答数据
    var data : Any?,

    ){
    // 协议版本
    val version = "1.0"
}
