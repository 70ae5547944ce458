/*
 * Integer codes for failures reported during playback: -1 is the default, 100000 marks a failed
 * signalling connection, and the rest run consecutively from 1000001 to 1000022, covering P2P,
 * two-way talk, SD card playback, negotiation, sleep and data channel cases. They are compile-time
 * constants, so callers compare reported codes against them directly.
 */
package com.ixleto.iot.appsdk.libplayer.constants

/**
 * 播放过程中的错误类型
 */
object IoTPlayerErrorCodes {

    // 默认
    const val ERROR_CODE_DEFAULT = -1

    // 信令建连失败
    const val ERROR_CODE_CON_FAILED = 100_000

    // P2P建连失败
    const val ERROR_CODE_P2P_CON_FAILED = 1_000_001

    // 资源限制
    const val ERROR_CODE_RESOURCE_LIMIT = 1_000_002

    // P2P推流超时
    const val ERROR_CODE_P2P_FAILED = 1_000_003

    // P2P超过最大限制
    const val ERROR_CODE_P2P_LIMIT = 1_000_004

    // 双向通话超时
    const val ERROR_CODE_TALK_TIMEOUT = 1_000_005

    // 双向通话失败
    const val ERROR_CODE_TALK_FAILED = 1_000_006

    // 双向通话超过最大限制
    const val ERROR_CODE_TALK_LIMIT = 1_000_007

    // SDCARD传输超时
    const val ERROR_CODE_SDCARD_FAILED = 1_000_008

    // SDCARD超过最大限制
    const val ERROR_CODE_SDCARD_LIMIT = 1_000_009

    // 不合法的RTC通道
    const val ERROR_CODE_INVALID_RTC_CHANNEL = 1_000_010

    // 长连接失败
    @Deprecated("use IoTPlayerErrorCodes.ERROR_CODE_SDP_FAILED instead")
    const val ERROR_CODE_LIVE_FAILED = 1_000_011

    /**
     * Alias with the same value 1000011 as the deprecated constant, so a code reported under
     * either name matches both; being const, the value is inlined at compile time.
     */
    const val ERROR_CODE_SDP_FAILED = ERROR_CODE_LIVE_FAILED

    // 超出播放时长
    const val ERROR_CODE_PLAY_DURATION_LIMIT = 1_000_012

    // SDCARD传输协商超时
    const val ERROR_CODE_SDCARD_SDP_TIMEOUT = 1_000_013

    // 实时播放协商超时
    const val ERROR_CODE_SDP_TIMEOUT = 1_000_014

    // SDCARD回放播放完成
    const val ERROR_CODE_SDCARD_PLAYBACK_END = 1_000_015

    // 获取SDCARD播放地址失败
    const val ERROR_CODE_PLAYBACK_URL_FAILED = 1_000_016

    // 设备正在休眠
    const val ERROR_CODE_DEVICE_SLEEPING = 1_000_017

    // 数据通道协商超时
    const val ERROR_CODE_DATA_CHANNEL_SDP_TIMEOUT = 1_000_018

    // 数据通道协商失败
    const val ERROR_CODE_DATA_CHANNEL_SDP_FAILED = 1_000_019

    // 数据通道未打开
    const val ERROR_CODE_DATA_CHANNEL_NOT_OPEN = 1_000_020

    // 设备版本不支持
    const val ERROR_CODE_DATA_CHANNEL_DEVICE_FAILED = 1_000_021

    // 数据通道超时
    const val ERROR_CODE_DATA_CHANNEL_TIMEOUT = 1_000_022
}
