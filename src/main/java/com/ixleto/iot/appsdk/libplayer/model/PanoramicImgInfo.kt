package com.ixleto.iot.appsdk.libplayer.model

/**
 * 广角图片信息
 * @property PicId 广角图片ID
 * @property PicSize 广角图片大小 (单位Byte)
 * @property TotalCount 广角总图片个数
 */
data class PanoramicImgInfo(
    val PicId: Int,
    val PicSize: Int,
    val TotalCount: Int
)
