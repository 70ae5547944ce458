package com.ixleto.iot.appsdk.libplayer.enums

/**
 * 视频缩放方式；序号即 POLARISRtcConfigOfStrmChn.scaleType（NORMAL 0, FITCENTER 1, CENTERCROP 2）。
 */
enum class VideoScaleTypeEnum {
    Normal,
    FitCenter,
    CenterCrop
}
