package com.ixleto.iot.appsdk.libsignaling.enums

/**
 * 取流类型: 直播拉流, 设备端(回放/数据通道)拉流, 推流(对讲).
 */
enum class ThingMediaGetType(val type: Int) {
    PLAY(0),
    DEV_PLAY(1),
    Push(2)
}
