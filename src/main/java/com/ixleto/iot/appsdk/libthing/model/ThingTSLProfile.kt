package com.ixleto.iot.appsdk.libthing.model

/**
 * 设备配置文件模型
 */
data class ThingTSLProfile(val productKey: String, val deviceName: String)
