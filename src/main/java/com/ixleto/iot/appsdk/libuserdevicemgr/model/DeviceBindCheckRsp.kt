/*
 * Bind-check response in which only iotId may be null and bindStatus is an Int.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class DeviceBindCheckRsp(
    val iotId: String?,
    val productKey: String,
    val deviceName: String,
    val bindStatus: Int,
)
