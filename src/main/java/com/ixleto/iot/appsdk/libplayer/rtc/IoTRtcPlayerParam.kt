/*
 * Mutable settings for one RTC player session, read by IoTRtcPlayerDelegate to build device
 * requests and stream names. deviceName and productKey are lateinit, so they must be set before
 * the first request, or reading them throws. The class can be serialized, and clone() copies it
 * field by field.
 */
package com.ixleto.iot.appsdk.libplayer.rtc

import com.ixleto.iot.appsdk.libplayer.enums.IoTStreamTypeEnum
import com.ixleto.iot.appsdk.libplayer.enums.VideoScaleTypeEnum
import com.ixleto.iot.appsdk.libplayer.model.DataChannelParams
import java.io.Serializable

/**
 * Defaults give lens 0, the main stream type, FitCenter scaling, a talk media type of "audio" and
 * one lens.
 */
class IoTRtcPlayerParam : Cloneable, Serializable {

    /**
     * 设备名称
     */
    lateinit var deviceName: String

    /**
     * 镜头ID
     */
    var lensId: Int = 0

    /**
     * 产品Key
     */
    lateinit var productKey: String

    /**
     * Passed by the delegate only in stopLivePreview, as the first argument of invokeThingService.
     */
    var compressAck: Int = 0

    /**
     * 播放模式
     */
    var streamChannelMode: Int = 0

    /**
     * 流类型
     */
    var streamChannelId: Int = IoTStreamTypeEnum.MAIN.type

    /**
     * 是否局域网设备
     */
    var isLanDevice: Boolean = false

    /**
     * 是否点云
     */
    var isDianYun: Boolean = false

    /**
     * 是否禁用音频流
     */
    var disableAudioStream: Boolean = false

    /**
     * 是否禁用视频流
     */
    var disableVideoStream: Boolean = false

    /**
     * 是否外部渲染
     */
    var externalRenderer: Boolean = false

    /**
     * 渲染模式
     */
    var scaleType = VideoScaleTypeEnum.FitCenter

    /**
     * 是否P2P对讲
     */
    var p2pTalk: Boolean = false
        get() = field


    /**
     * token
     */
    var token: String? = null

    /**
     * Nothing in this class links this flag to dataChannelParams being non-null, so callers have
     * to keep the two in step.
     */
    var hasDataChannel: Boolean = false

    var dataChannelParams: DataChannelParams? = null

    /**
     * STUN服务地址
     */
    var stunUrl: String = ""

    /**
     * 数据流名称
     */
    var streamName: String = ""

    /**
     * 是否推流
     */
    val isPush get() = streamChannelMode == 3

    /**
     * 视频编码格式
     */
    var videoCodec: String? = null

    /**
     * 音频的编码格式
     */
    var audioCodec: String? = null
    /**
     * 音频编码格式
     */
    var talkAudioCodec: String? = null

    /**
     * 视频编码格式
     */
    var talkVideoCodec: String? = null

    /**
     * Sent as "MediaType" when the delegate starts voice intercom (command 10005).
     */
    var talkMediaType: String = "audio"

    /**
     * 是否支持扩展流
     */
    var isSupportJoinLensStream: Boolean = false

    /**
     * 是否预录制
     */
    var preRecord: Boolean = false

    /**
     * 镜头数量
     */
    var lensCount: Int = 1

    /**
     * Object.clone makes a shallow copy, so a clone shares the same dataChannelParams instance,
     * while primitives and strings are copied by value.
     */
    public override fun clone(): IoTRtcPlayerParam = super.clone() as IoTRtcPlayerParam

}
