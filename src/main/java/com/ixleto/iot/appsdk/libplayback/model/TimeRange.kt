/*
 * Represents a millisecond time window for timeline queries, built either from explicit begin and
 * end times or from a begin time plus a TimelineInterval. The explicit form throws
 * InvalidParameterException for spans longer than seven days. The interval form derives endTime
 * from a fixed length per interval. A value of -1 marks endTime as unset, which the forward
 * interval keeps.
 */
package com.ixleto.iot.appsdk.libplayback.model

import java.security.InvalidParameterException

/**
 * @param beginTime 时间区间的起始时间，单位：毫秒
 * @param endTime 时间区间的结束时间，单位：毫秒
 * @param interval 时间线时间区间，如果存在该参数则不需要传入endTime参数
 *
 */
class TimeRange {
    var beginTime: Long = -1
    var endTime: Long = -1
    private var interval: TimelineInterval? = null

    /**
     * A span of exactly 604,800,000 ms passes, because the check uses strict greater-than.
     */
    constructor(beginTime: Long, endTime: Long) {
        // 区间不能超过7天
        if (endTime - beginTime > TIME_LENGTH_7D) {
            throw InvalidParameterException(
                "Time region is invalid, endTime - beginTime should less than 7D, check your beginTime=" +
                        beginTime + " and endTime= " + endTime
            )
        }
        this.beginTime = beginTime
        this.endTime = endTime
    }

    /**
     * 按时间区间构造
     * @param interval 时间区间
     */
    constructor(beginTime: Long, interval: TimelineInterval) {
        this.interval = interval
        this.beginTime = beginTime
        this.endTime = -1
        val timeLength: Long = when (interval) {
            TimelineInterval.Timeline_Interval_1H -> (1 * 3600 * 1000).toLong()
            TimelineInterval.Timeline_Interval_6H -> (6 * 3600 * 1000).toLong()
            TimelineInterval.Timeline_Interval_12H -> (12 * 3600 * 1000).toLong()
            TimelineInterval.Timeline_Interval_24H -> (24 * 3600 * 1000).toLong()
            TimelineInterval.Timeline_Interval_48H -> (48 * 3600 * 1000).toLong()
            TimelineInterval.Timeline_Interval_7D ->
                TIME_LENGTH_7D

            // 向前查找时不设结束时间
            TimelineInterval.Timeline_Interval_Foward -> return
        }
        // For example, beginTime 1,000 with the 1H interval gives endTime 3,601,000.
        this.endTime = beginTime + timeLength
    }

    companion object {
        private const val TIME_LENGTH_7D = (7 * 24 * 3600 * 1000).toLong()
    }
}
