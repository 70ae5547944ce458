/*
 * IoTRtcPlayerStreamChannel fans these states out to every listener sharing it. For
 * PLAYER_CONNECT_SUCCESS and the SDP trace states, the second argument is ChannelModeEnum.value.
 */
package com.ixleto.iot.appsdk.libplayer.constants

/**
 * RTC 通道上报给播放器的状态，value 经 OnRtcPlayerStateListener.onStateChanged(Int, Int) 传递
 */
enum class IoTRtcConstants(val value: Int) {
    PLAY_STATE_PREPARED(1),
    PLAY_STATE_PLAYING(2),
    PLAY_STATE_ERROR(3),
    PLAY_STATE_BUFFERING_START(4),
    PLAY_STATE_BUFFERING_END(5),
    PLAYER_CONNECT_SUCCESS(6),
    TRACE_LOCAL_SDP(7),
    TRACE_REMOTE_SDP(8),
    TRACE_PLAY_MODE(9),
    SDCARD_PLAYBACK_END(10),
    VIDEO_TALK_ERROR(11),
    TALK_DEVICE_CHANNEL_STATUS(12)
}
