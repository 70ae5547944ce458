package com.ixleto.iot.appsdk.libplayer.constants

/**
 * 播放器配置常量
 *
 * */
object PlayerConfigConstants {
    /** 开启播放控制器日志 */
    var ENABLE_MEDIA_PLAYER_LOG = false

    /** 开启底层rtc日志 */
    var ENABLE_RTC_PLAYER_LOG = false
}
