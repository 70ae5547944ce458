package com.ixleto.iot.appsdk.libplayer.enums

/**
 * RTC 连接通道
 *
 * @property label 底层 RTC 库报告的通道名（POLARISRtcChanModule.CHANNEL_P2P / CHANNEL_CMS），也是播放策略中的类型
 * @property value 随 PLAYING、连接成功和链路追踪状态一起上报的值
 */
enum class ChannelModeEnum(val label: String, val value: Int) {
    NONE("", 0),
    P2P("P2P", 1),
    CMS("cms", 2),
    AUTO("auto", 3)
}
