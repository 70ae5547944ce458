/*
 * One history entry where, unlike the current-service reply, every field is non-null.
 */
package com.ixleto.iot.appsdk.libplayback.model

data class DeviceServiceHistoryRspItem(
    val commodityName: String,
    val recordType: Int,
    val lifecycle: Int,
    val months: Int,
    val startTime: Long,
    val endTime: Long
)
