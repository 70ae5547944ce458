package com.ixleto.iot.appsdk.libplayback.model

/**
 * 时间线的查看时间区域
 */
enum class TimelineInterval{
    // 12小时
    Timeline_Interval_12H,
    // 向前无限查找
    Timeline_Interval_Foward,
    // 1小时
    Timeline_Interval_1H,
    // 6小时
    Timeline_Interval_6H,
    // 24小时
    Timeline_Interval_24H,
    // 48小时
    Timeline_Interval_48H,
    // 7天
    Timeline_Interval_7D
}
