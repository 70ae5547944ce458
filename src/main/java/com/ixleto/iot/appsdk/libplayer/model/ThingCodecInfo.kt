package com.ixleto.iot.appsdk.libplayer.model

/**
 * 镜头所有视频编码格式的对象
 * @property Lens 镜头所有通道的编码格式
 */
data class ThingCodecInfo(
    val Lens: List<ThingLensCodecInfo>
)
