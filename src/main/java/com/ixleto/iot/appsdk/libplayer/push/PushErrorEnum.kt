package com.ixleto.iot.appsdk.libplayer.push

/**
 * 推流（对讲）错误，value 作为 onStatusChange 的 code
 */
enum class PushErrorEnum(val value: Int) {
    ERROR_UNKNOWN(-1),

    /** 设备打开对讲通道失败 */
    ERROR_DEVICE_FAILED(1),

    /** RTC 连接失败 */
    ERROR_RTC_CON_FAILED(2),

    /** P2P 连接数已达上限 */
    ERROR_P2P_MAX_LIMIT(3),

    /** 设备对讲占线 */
    ERROR_TALK_BUSY(4)
}
