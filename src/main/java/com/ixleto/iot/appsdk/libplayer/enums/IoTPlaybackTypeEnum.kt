package com.ixleto.iot.appsdk.libplayer.enums

/**
 * 回放类型：云回放、按时间的 SD 卡回放、按文件的 SD 卡回放、本地文件
 */
enum class IoTPlaybackTypeEnum {
    TYPE_NORMAL,
    TYPE_SDCARD_TIME,
    TYPE_SDCARD_FILE,
    TYPE_FILE
}
