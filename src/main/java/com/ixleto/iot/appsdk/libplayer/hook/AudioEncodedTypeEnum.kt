/*
 * Names the audio codec ids the RTC library reports. G711A and G711U hold the library's A-law and
 * μ-law PCM ids. Match a callback's codecId against type.
 */
package com.ixleto.iot.appsdk.libplayer.hook

import org.webrtc.rtcx.polarisrtcsdk.POLARISRtcChanModule

/**
 * 音频编码格式
 *
 * @property type RTC 库回调中的 codecId（POLARISRtcChanModule.POLARIS_AUDIO_CODEC_ID_xxx）
 */
enum class AudioEncodedTypeEnum(val type: Int) {
    AUDIO_CODEC_ID_AAC(POLARISRtcChanModule.POLARIS_AUDIO_CODEC_ID_AAC),
    AUDIO_CODEC_ID_G711A(POLARISRtcChanModule.POLARIS_AUDIO_CODEC_ID_PCM_ALAW),
    AUDIO_CODEC_ID_G711U(POLARISRtcChanModule.POLARIS_AUDIO_CODEC_ID_PCM_MULAW),
    AUDIO_CODEC_ID_G726(POLARISRtcChanModule.POLARIS_AUDIO_CODEC_ID_G726),
    AUDIO_CODEC_ID_OPUS(POLARISRtcChanModule.POLARIS_AUDIO_CODEC_ID_OPUS)
}
