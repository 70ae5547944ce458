/*
 * Choice between hardware and software decoding of the video stream.
 */
package com.ixleto.iot.appsdk.libplayer.enums

/**
 * 视频解码方式
 */
enum class VideoDecodeModeEnum {
    HARDWARE,
    SOFTWARE
}
