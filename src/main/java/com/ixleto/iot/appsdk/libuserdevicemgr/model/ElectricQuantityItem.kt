package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * One point of a device's battery history: the charge in percent at a time (ms).
 */
data class ElectricQuantityItem(
    val time: Long,
    val electricQuantity: Int,
)
