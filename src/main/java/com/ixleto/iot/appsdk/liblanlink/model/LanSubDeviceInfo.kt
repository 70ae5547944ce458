package com.ixleto.iot.appsdk.liblanlink.model

/**
 * Properties are untyped and mutable, so they can be set after construction.
 */
data class LanSubDeviceInfo(
    //ProductKey
    val productKey: String,
    //deviceName
    val deviceName: String,
    //Subdevice connection status. 0:offline; 1:online
     val online:Int,
    //DeviceProperties
     var tslProperty: Any? = null
)
