package com.ixleto.iot.appsdk.libplayer.enums

/**
 * 播放器类型：RTC（直播、SD 卡回放）、标准 URL 播放（云回放）、本地文件播放
 */
enum class IoTPlayerTypeEnum {
    PLAYER_RTC,
    PLAYER_STANDARD,
    PLAYER_FILE
}
