/*
 * Pairs one device's identifiers and nickname with its share count.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class DeviceSharedCount(
    val nickName:String?,
    val iotId: String,
    val productKey: String,
    val deviceName: String,
    var shareCount: Int
)
