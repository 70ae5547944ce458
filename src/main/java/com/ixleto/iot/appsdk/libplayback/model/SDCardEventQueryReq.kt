/*
 * Requests card events for the device named by productKey and deviceName over a time span. The
 * event type filter is optional.
 */
package com.ixleto.iot.appsdk.libplayback.model

data class SDCardEventQueryReq(
        var productKey: String,
        var deviceName: String,
        var beginTime: Long,
        var endTime: Long,
        var pageSize: Int
) {
        /**
         * Defaults pageSize to 100. timeRange is fixed at construction and does not follow later
         * changes to beginTime or endTime.
         */
        constructor(productKey: String, deviceName: String, beginTime: Long, endTime: Long) :
                this(productKey, deviceName, beginTime, endTime, 100)

        /**
         * 查询的时间范围，根据查询开始/结束时间计算得到
         */
        private val timeRange: TimeRange = TimeRange(beginTime, endTime)

        /**
         * 事件类型
         */
        var eventType: Int? = null

        /**
         * Not a constructor parameter, so it stays 0 unless assigned afterwards.
         */
        var compressAck: Int = 0
}
