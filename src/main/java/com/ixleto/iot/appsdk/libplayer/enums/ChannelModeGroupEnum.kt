/*
 * Only MODE_P2P_FIRST holds two modes, P2P before CMS; every other group holds a single mode.
 */
package com.ixleto.iot.appsdk.libplayer.enums

/**
 * 直播通道组：每次重试依次取下一个通道
 */
enum class ChannelModeGroupEnum(val type: List<ChannelModeEnum>) {
    MODE_AUTO(listOf(ChannelModeEnum.AUTO)),
    MODE_P2P(listOf(ChannelModeEnum.P2P)),
    MODE_P2P_FIRST(listOf(ChannelModeEnum.P2P, ChannelModeEnum.CMS)),
    MODE_CMS(listOf(ChannelModeEnum.CMS))
}
