package com.ixleto.iot.appsdk.libsignaling.enums

/**
 * 信令通道类型: 用户通道, 云端设备通道, 局域网直连设备通道
 */
enum class SignalingChannelModeItemEnum {
    USER_CHANNEL,
    DEVICE_CHANNEL,
    LAN_DEVICE_CHANNEL
}
