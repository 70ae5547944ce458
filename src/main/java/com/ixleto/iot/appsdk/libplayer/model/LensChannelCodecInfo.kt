package com.ixleto.iot.appsdk.libplayer.model

/**
 * 镜头通道的编解码格式
 * @property Id 通道编号
 * @property AudioCodec 音频编码格式
 * @property VideoCodec 视频编码格式
 */
data class LensChannelCodecInfo(
    val Id: Int,
    val AudioCodec: String,
    val VideoCodec: String
)
