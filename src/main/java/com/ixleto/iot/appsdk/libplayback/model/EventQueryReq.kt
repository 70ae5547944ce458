/*
 * Holds the parameters for querying a device's events: a time span, a page size and optional
 * filters by event type, identifier and lens.
 */
package com.ixleto.iot.appsdk.libplayback.model

data class EventQueryReq(
    var iotId: String,
    var beginTime: Long,
    var endTime: Long,
    var pageSize:Int,
    var eventTypes:List<Int>? = null,
    var identifiers:List<String>? = null,
    var lensId: Int?=null
) {
    // Built from the initial beginTime/endTime; later setter calls don't update it.
    private val timeRange = TimeRange(beginTime, endTime)

    /**
     * Shortest form; the page size defaults to 1000.
     */
    constructor(iotId: String, beginTime: Long, endTime: Long) : this(iotId, beginTime, endTime, 1000)

    /**
     * Leaves both filter lists null and lensId at its default of null.
     */
    constructor(iotId: String, beginTime: Long, endTime: Long, pageSize: Int) :
        this(iotId, beginTime, endTime, pageSize, null, null)
}
