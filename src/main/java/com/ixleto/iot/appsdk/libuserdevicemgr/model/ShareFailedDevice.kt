package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * @Desc: 分享失败的设备信息
 */
data class ShareFailedDevice(
    val iotId: String,
    val code: Int,
    val message: String?
)
