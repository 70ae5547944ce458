package com.ixleto.iot.appsdk.libsignaling.model

/**
 * 信令地址的请求响应
 */
data class SignalingAddressResp (

    // 信令地址
    var addresses : String,

    val region : String?
)
