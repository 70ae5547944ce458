/*
 * Immutable result page holding a list of ElectricQuantityItem entries, a continuation flag, an
 * optional nextTime, and the optional productKey and deviceName.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class ElectricQuantityRsp(
    val electricQuantityList: List<ElectricQuantityItem>,
    val nextValid: Boolean = false,
    val nextTime: Long?,
    val productKey: String?,
    val deviceName: String?,
)
