/*
 * SigCmdDataChannel reports STATE_ERROR with a code and STATE_SUCCESS with 0.
 */
package com.ixleto.iot.appsdk.libplayer.datachannel

/**
 * 数据通道状态
 */
enum class DataChannelStateEnum {
    STATE_SUCCESS,
    STATE_ERROR
}
