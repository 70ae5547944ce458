/*
 * Serializable bundle of settings for setting up a player view for one IoTDeviceInfo. The
 * secondary constructor defaults decoding to hardware. Most fields are plain defaults. Assigning
 * streamType also rewrites streamChannelId, but setting streamChannelId directly leaves streamType
 * unchanged. The transient poster drawable is not serialized.
 */
package com.ixleto.iot.appsdk.libplayer.model

import android.graphics.drawable.Drawable

import com.ixleto.iot.appsdk.libplayer.enums.IoTStreamTypeEnum
import com.ixleto.iot.appsdk.libplayer.enums.VideoDecodeModeEnum
import com.ixleto.iot.appsdk.libplayer.enums.VideoScaleTypeEnum

import java.io.Serializable

class IoTPlayerViewInitParam(
    videoDecodeMode: VideoDecodeModeEnum,
    playDeviceInfo: IoTDeviceInfo
) : Serializable {

    constructor(playDeviceInfo: IoTDeviceInfo) : this(VideoDecodeModeEnum.HARDWARE, playDeviceInfo)

    /**
     * 播放设备信息
     */
    var playDeviceInfo: IoTDeviceInfo = playDeviceInfo

    /**
     * videoview缩放模式
     */
    var scaleType = VideoScaleTypeEnum.FitCenter

    /**
     *  视频流类型
     */
    @Deprecated("", ReplaceWith("use streamChannelId instead"))
    var streamType = IoTStreamTypeEnum.MAIN
        set(type) {
            field = type
            // This keeps the channel id in step with the deprecated stream type. At construction,
            // streamChannelId instead copies the default MAIN type's value.
            streamChannelId = type.type
        }

    /**
     *  视频流通道id
     */
    var streamChannelId: Int = streamType.type

    /**
     * 视频解码模式
     */
    var videoDecodeMode: VideoDecodeModeEnum = videoDecodeMode

    /**
     * 是否云云对接
     */
    var isDianYun = false

    /**
     * 是否支持回看预录
     */
    var preRecord = false

    /**
     * 是否预加载直播视频
     */
    var enabledPreloadLive = false

    /**
     * 设备是否支持暂停回看
     */
    var deviceSupportPauseVod = false

    /**
     * 直播播放时长
     */
    var livePlayDuration: Int? = null

    /**
     * 主动上报通道参数
     */
    var dataChannelParams: DataChannelParams? = null

    /**
     * 是否播放后创建外置音视频渲染
     */
    var externalRenderer = false

    /**
     * VideoView没有播放资源时，预览封面
     */
    @Transient
    var poster: Drawable? = null
}
