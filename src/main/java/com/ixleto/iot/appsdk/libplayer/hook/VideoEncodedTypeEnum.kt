/*
 * Names the RTC library's H.264 and H.265 codec ids; match a callback's codecId against type to
 * find the format.
 */
package com.ixleto.iot.appsdk.libplayer.hook

import org.webrtc.rtcx.polarisrtcsdk.POLARISRtcChanModule

/**
 * 视频编码格式
 *
 * @property type RTC 库回调中的 codecId（POLARISRtcChanModule.POLARIS_VIDEO_CODEC_ID_xxx）
 */
enum class VideoEncodedTypeEnum(val type: Int) {
    VIDEO_CODEC_ID_H264(POLARISRtcChanModule.POLARIS_VIDEO_CODEC_ID_H264),
    VIDEO_CODEC_ID_H265(POLARISRtcChanModule.POLARIS_VIDEO_CODEC_ID_H265)
}
