/*
 * Inserting or reordering entries changes which states count as prepared or get handled by stop().
 */
package com.ixleto.iot.appsdk.libplayer.enums

/**
 * 播放器状态。顺序有意义：PREPARED 及其后的状态算作已准备（isPrepared），STOPPING 之后的状态才会被 stop()
 * 处理。
 */
enum class IoTPlayerStateEnum {
    STOPPED,
    STOPPING,
    ERROR,
    PREPARING,
    PREPARING_TO_START,
    PREPARED,
    PREPARED_TO_START,
    PLAYING,
    PAUSED,
    BUFFERING_START,
    BUFFERING_END,
    COMPLETED
}
