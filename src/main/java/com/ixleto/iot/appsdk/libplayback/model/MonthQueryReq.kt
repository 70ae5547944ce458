package com.ixleto.iot.appsdk.libplayback.model

/**
 * The four-argument constructor below is for callers that cannot use default arguments; it leaves
 * the optional filters null.
 */
data class MonthQueryReq(
    val iotId: String,
    val beginTime: Long,
    val endTime: Long,
    val zoneOffsetId: String,
    var lensId: Int? = null,
    var eventType: Int? = null,
    var identifier: String? = null,
) {
    constructor(iotId: String, beginTime: Long, endTime: Long, zoneOffsetId: String) :
        this(iotId, beginTime, endTime, zoneOffsetId, null, null, null)

    /** The region to ask alone; empty asks every region the device was in during the month. */
    var deviceRegion: String = ""
}
