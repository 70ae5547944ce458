package com.ixleto.iot.appsdk.libplayer.enums

/**
 * 码流通道
 *
 * @property type 码流通道号
 */
enum class IoTStreamTypeEnum(val type: Int) {
    /** 主码流 */
    MAIN(0)
}
