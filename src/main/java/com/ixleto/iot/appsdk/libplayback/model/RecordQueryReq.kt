/*
 * Requests timeline records for one device over a time span. Record type and stream type are
 * optional filters that stay null unless set.
 */
package com.ixleto.iot.appsdk.libplayback.model

/**
 * 查询回放时间轴文件请求
 */
data class RecordQueryReq(
        var iotId: String,
        var beginTime: Long,
        var endTime: Long,
        var pageSize: Int
) {
        /**
         * Defaults pageSize to 1000. timeRange is built once at construction, so later changes to
         * beginTime or endTime never reach it.
         */
        constructor(iotId: String, beginTime: Long, endTime: Long) : this(iotId, beginTime, endTime, 1000)

        /**
         * 查询的时间范围，根据查询开始/结束时间计算得到
         */
        private val timeRange: TimeRange = TimeRange(beginTime, endTime)

        /**
         * 录制类型
         */
        var recordType: Int? = null

        /**
         * 流类型
         */
        var streamType: Int? = null
}
