package com.ixleto.iot.appsdk.libplayer.datachannel

/**
 * 设备云台角度信息
 */
data class DeviceAngleInfo(
    /** 设备云台角度 */
    val panAngle: Int,
    /** 设备水平视角 */
    val hfov: Int,
    /** 设备垂直视角 */
    val vfov: Int,
)
