package com.ixleto.iot.appsdk.libplayback.model

/**
 * Only eventList is required; nextEndTime defaults to 0 but may also be null.
 */
data class EventQueryRsp(
    var eventList: List<TimelineEventInfo>,
    var nextValid: Boolean = false,
    var nextEndTime: Long? = 0,
)
