/*
 * Holds the parameters for querying storage-card recordings in a time window; @JvmOverloads lets
 * Java callers omit pageSize, which defaults to 100.
 */
package com.ixleto.iot.appsdk.libplayback.model

data class SDCardRecordQueryReq @JvmOverloads constructor(

    var productKey:String,

    var deviceName:String,

    /**
     * 录像查询起始时间
     */
    var beginTime:Long,

    /**
     * 查询结束时间
     */
    var endTime:Long,

    /**
     * 返回结果最大数
     */
    var pageSize:Int = 100
) {
    /**
     * 是否压缩应答结构
     */
    var compressAck: Int = 0
        get() {
            return field
        }
        set(value) {
            field = value
        }
    /**
     * 录像查询的类型，默认99
     */
    var recordType: Int = 99
        get() {
            return field
        }
        set(value) {
            field = value
        }

    /**
     * Built during construction, so a span over seven days throws InvalidParameterException; later
     * edits to beginTime or endTime are not rechecked.
     */
    private val timeRange = TimeRange(beginTime, endTime)
}
