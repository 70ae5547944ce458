package com.ixleto.iot.appsdk.libaccount.enums

/**
 * 用户属性，id 为服务端的属性 id
 */
enum class UserEntityEnum(val id: Int) {
    /** 直播播放时长限制 */
    LIVE_PLAY_DURATION_LIMIT(1),
}
