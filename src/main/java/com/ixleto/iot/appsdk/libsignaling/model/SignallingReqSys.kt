package com.ixleto.iot.appsdk.libsignaling.model

/**
 * 信令请求系统相关的参数
 */
data class SignallingReqSys(

    // 消息ACK
    val ack: Int = 0,

    // 请求压缩
    val compressAck : Int? =  0,
)
