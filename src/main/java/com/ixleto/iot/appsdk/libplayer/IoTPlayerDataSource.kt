/*
 * Declares the configuration a player pulls from its host: device and product identity, request
 * ID, stream channel, audio and decode settings, RTC strategies, the signaling protocol, headers
 * and capability flags. An implementation reaches the player through
 * IoTPlayerCtrlInterface.setPlayerDataSource. Most members are getters. setStreamChannelId,
 * setEnabledPreloadLive and setPoster let the player write values back, and getPlayUrl delivers
 * its URL through a callback instead of a return value.
 */
package com.ixleto.iot.appsdk.libplayer

import android.graphics.drawable.Drawable
import com.ixleto.iot.appsdk.libplayer.enums.ChannelModeEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerTypeEnum
import com.ixleto.iot.appsdk.libplayer.enums.VideoDecodeModeEnum
import com.ixleto.iot.appsdk.libplayer.enums.VideoScaleTypeEnum
import com.ixleto.iot.appsdk.libplayer.model.DataChannelParams
import com.ixleto.iot.appsdk.libsignaling.signaling.AbstractSignalingProtocol
import com.ixleto.iot.appsdk.libuserdevicemgr.model.PlayStrategy

interface IoTPlayerDataSource {

    fun getPlayerLogLevel(): Int
    /**
     * 获取设备名称
     */
    fun getDeviceName(): String

    /**
     * 获取产品标识
     */
    fun getProductKey(): String

    /**
     * 获取请求ID
     */
    fun getReqId(): String

    /**
     * @return 是否支持数据通道
     */
    fun isSupportDataChannel(): Boolean

    /**
     * @return 播放数据通道
     */
    fun getDataChannelParams(): DataChannelParams?

    fun isSupportSigCompressData(): Boolean

    /**
     * @return 是否支持联动镜头流
     */
    fun isSupportJoinLensStream(): Boolean

    /**
     * 获取镜头ID
     */
    fun getLensId(): Int?

    /**
     * 获取镜头数量
     */
    fun getLensCount(): Int

    /**
     * 获取播放选项
     */
    fun getPlayOption(): String
    /**
     * 播放器直播通道
     */
    fun getLiveChannel(): ChannelModeEnum

    /**
     * 码流通道ID
     */
    fun getStreamChannelId(): Int

    /**
     * Write counterpart of getStreamChannelId.
     */
    fun setStreamChannelId(streamChannelId: Int)

    /**
     *  无声设置
     */
    fun getNoisyMode(): Int

    /**
     * Volume and voice gain are separate Float settings.
     */
    fun getVolumeVal(): Float

    fun getVoiceGain(): Float

    /**
     * 直播播放buff设置
     */
    fun getPlayerBufferStrategy(): String


    fun getScaleType(): VideoScaleTypeEnum

    fun getVideoDecodeMode(): VideoDecodeModeEnum

    fun setPoster(drawable: Drawable)

    fun getSignalingProtocol(): AbstractSignalingProtocol

    /**
     * 播放器类型支持 通道数量设置
     */
    fun getLivePlayLimit(): Int

    fun getStunUrl(): String

    /**
     * 获取请求头
     */
    fun getHeaders(): Map<String, String>?

    /**
     * rtc直播播放策略
     */
    fun getRtcLiveStrategy(): PlayStrategy?
    /**
     * rtc回放播放策略
     */
    fun getRtcPlaybackStrategy(): PlayStrategy?

    /**
     * @return 是否启用加载动画
     */
    fun enableLoadingAnimation(): Boolean

    /**
     * @return 播放失败后是否自动重试
     */
    fun enableRetry(): Boolean
    /**
     * Read half of the live-preload flag that setEnabledPreloadLive writes.
     */
    fun isEnabledPreloadLive(): Boolean
    fun setEnabledPreloadLive(enabledLive: Boolean)

    /**
     * @return 是否支持p2p通话
     */
    fun isSupportP2PTalk(): Boolean
    fun isSupportPauseVod(): Boolean
    /**
     * Both talk codec getters may return null, as may the per-stream getters below.
     */
    fun getTalkAudioCodec(): String?
    fun getTalkVideoCodec(): String?
    fun isApMode(): Boolean

    fun isDianYun(): Boolean
    fun isLanDevice(): Boolean

    /**
     * 获取播放器类型
     * @param beginTime 播放时间
     * @param liveChannel 主通道或者子通道
     * @return 播放器类型
     */
    fun getPlayerType(beginTime: Long, liveChannel: ChannelModeEnum): IoTPlayerTypeEnum

    /**
     * The stream ID may be null, and so may the returned codec name.
     */
    fun getAudioCodec(streamId: Int?): String?
    fun getVideoCodec(streamId: Int?): String?

    fun retry(): Int
    fun preRecord(): Boolean

    fun isExternalRenderer(): Boolean

    /**
     * Asynchronous: nothing is returned, and the URL for the given seek position arrives as a
     * non-null String in callback.
     */
    fun getPlayUrl(seekParam: IoTPlayerSeekParam, callback:(String)->Unit)

}
