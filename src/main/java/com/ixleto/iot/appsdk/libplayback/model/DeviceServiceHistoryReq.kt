/*
 * Device history query where the start time is required and the end time may be null.
 */
package com.ixleto.iot.appsdk.libplayback.model

data class DeviceServiceHistoryReq(
    val iotId: String,
    val startTime: Long,
    val endTime: Long?
) {
    /**
     * Passes null as endTime.
     */
    constructor(iotId: String, startTime: Long) : this(iotId, startTime, null)
}
