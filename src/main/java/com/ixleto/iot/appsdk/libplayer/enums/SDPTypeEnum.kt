package com.ixleto.iot.appsdk.libplayer.enums

/**
 * SDP 类型
 *
 * @property value 设备信令中的 "Type"
 * @property label 底层 RTC 库 JSON 中的 "type"
 */
enum class SDPTypeEnum(val value: Int, val label: String) {
    OFFER(0, "offer"),
    ANSWER(1, "answer")
}
