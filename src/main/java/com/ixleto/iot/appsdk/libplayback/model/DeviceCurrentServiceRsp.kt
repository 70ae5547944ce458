/*
 * Pairs a required status with nullable service details and start and end times.
 */
package com.ixleto.iot.appsdk.libplayback.model

data class DeviceCurrentServiceRsp(
    val status: Int,
    val commodityName: String?,
    val recordType: Int?,
    val lifecycle: Int?,
    val months: Int?,
    val startTime: Long?,
    val endTime: Long?
)
