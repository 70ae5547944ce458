package com.ixleto.iot.appsdk.libplayer.model

/**
 * 镜头编解码格式信息
 * @property Id 镜头ID
 * @property Channel 镜头的视频编码格式
 */
data class ThingLensCodecInfo(
    val Id: Int,
    val Channel: List<LensChannelCodecInfo>
)
