package com.ixleto.iot.appsdk.libsignaling.enums

/**
 * 取流协议: type 为 thing.media.get 的 protocol 字段, sdcardScheme 为 SD 卡回放请求的 Scheme.
 */
enum class ThingMediaGetProtocol(val type: String, val sdcardScheme: String) {
    RTC("rtc", "rtc-sdcard")
}
