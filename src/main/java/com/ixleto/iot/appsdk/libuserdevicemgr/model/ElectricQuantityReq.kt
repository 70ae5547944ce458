/*
 * Immutable query payload made of a device iotId, a Long startTime and endTime pair, and an Int
 * limit.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class ElectricQuantityReq(
    val iotId: String,
    val startTime: Long,
    val endTime: Long,
    val limit: Int,
)
