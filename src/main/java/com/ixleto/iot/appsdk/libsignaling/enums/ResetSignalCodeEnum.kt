/*
 * Reasons passed to reset, which logs the code and then reconnects.
 */
package com.ixleto.iot.appsdk.libsignaling.enums

/**
 * 信令通道重置原因
 */
enum class ResetSignalCodeEnum {
    NETWORK_CHANGE,
    DEVICE_BIND,
    LIVE_SDP_TIMEOUT,
    DATA_CHANNEL_SDP_TIMEOUT,
    SDCARD_PLAYBACK_SDP_TIMEOUT,
    TALK_SDP_TIMEOUT
}
