/*
 * Registers itself as the library's callback context and as the delegate's state listener, then
 * turns library callbacks into SDK events. Local SDP goes to the device through the delegate, and
 * the device's answer is applied as the remote SDP. OnStatus results become IoTRtcConstants states
 * that are fanned out to every state listener. Data-channel frames and buffer levels go to each
 * attached SigCmdDataChannel. startRtc rebuilds the configuration from rtcParam each time, and
 * releaseRtc drops all listeners before stopping. This class only holds parentCount and
 * dataChannelParentCount and never changes them.
 */
package com.ixleto.iot.appsdk.libplayer.rtc

import android.content.Context
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libplayer.IoTPlayerSeekParam
import com.ixleto.iot.appsdk.libplayer.constants.IoTRtcConstants
import com.ixleto.iot.appsdk.libplayer.constants.PlayerConfigConstants
import com.ixleto.iot.appsdk.libplayer.datachannel.SigCmdDataChannel
import com.ixleto.iot.appsdk.libplayer.enums.ChannelModeEnum
import com.ixleto.iot.appsdk.libplayer.enums.SDPTypeEnum
import com.ixleto.iot.appsdk.libplayer.hook.OnRtcPlayerStateListener
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp
import com.ixleto.iot.appsdk.libsignaling.signaling.AbstractSignalingProtocol
import java.util.concurrent.CopyOnWriteArrayList
import org.webrtc.rtcx.polarisrtcsdk.MsgTraceData
import org.webrtc.rtcx.polarisrtcsdk.POLARISRtStreamChanModule
import org.webrtc.rtcx.polarisrtcsdk.POLARISRtcConfigOfStrmChn

/**
 * 推拉流通道（P2P 或 CMS）：持有底层 RTC 连接句柄，播放通道（IoTRtcPlayerChannel）、对讲和数据通道共用它。
 * SDP 与 ICE 经 IoTRtcPlayerStreamChanelDelegate 走设备信令。
 */
class IoTRtcPlayerStreamChannel(
    signalingProtocol: AbstractSignalingProtocol,
    context: Context,
    receiveVideo: Int,
    receiveAudio: Int,
    sendVideo: Int,
    sendAudio: Int,
    strategy: String?,
    width: Int,
    height: Int,
    fps: Int,
    videoMaxBitrate: Int,
    param: IoTRtcPlayerParam,
    val channelMode: ChannelModeEnum,
    private val hasDataChannel: Boolean
) : POLARISRtStreamChanModule(
    context.applicationContext, receiveVideo, receiveAudio, sendVideo, sendAudio, width, height, fps,
    0, strategy, videoMaxBitrate.toString(), if (hasDataChannel) 1 else 0
), POLARISRtStreamChanModule.POLARISChanCtxRtc, OnRtcPlayerStateListener {

    companion object {
        private const val TAG = "IoTRtcPlayerStreamChannel"
    }

    enum class ChannelConnectState {
        CONNECTING,
        SUCCESS,
        FAILED
    }

    /** 引用此通道的播放器/对讲数 */
    var parentCount: Int = 0

    /** 引用此通道的数据通道数 */
    var dataChannelParentCount: Int = 0

    /**
     * Written only by OnStatus; volatile so other threads see the latest result.
     */
    @Volatile
    var connectStatus: ChannelConnectState = ChannelConnectState.CONNECTING

    /**
     * Receives the initial param directly, because a property initializer does not run rtcParam's
     * setter.
     */
    private val delegate = IoTRtcPlayerStreamChanelDelegate(this, param, channelMode, signalingProtocol, hasDataChannel)

    /**
     * The setter forwards each new value, so the delegate always holds the current one.
     */
    var rtcParam: IoTRtcPlayerParam = param
        set(value) {
            field = value
            delegate.setRtcParam(value)
        }

    /**
     * Read from the current rtcParam on every access.
     */
    val streamChannelId: Int
        get() = rtcParam.streamChannelId

    /**
     * Copy-on-write lists let callback threads iterate while users are added or removed.
     * addIfAbsent keeps a listener from receiving each event twice.
     */
    private val stateListeners = CopyOnWriteArrayList<OnRtcPlayerStateListener>()
    private val dataChannels = CopyOnWriteArrayList<SigCmdDataChannel>()

    @Volatile
    private var playBitrate: Int = 0

    @Volatile
    private var playFrameRate: Double = 0.0

    init {
        // Makes this object the receiver of the library's On* callbacks below.
        setContext(this)
        delegate.setPlayerStateCallback(this)
    }

    private fun logTag(): String = "${rtcParam.deviceName}_${rtcParam.lensId}_${rtcParam.streamChannelId}_$channelMode $this"

    fun setOnStateListener(listener: OnRtcPlayerStateListener) {
        stateListeners.addIfAbsent(listener)
    }

    fun removeOnStateListener(listener: OnRtcPlayerStateListener) {
        stateListeners.remove(listener)
    }

    internal fun addDataChannel(dataChannel: SigCmdDataChannel) {
        dataChannels.addIfAbsent(dataChannel)
    }

    internal fun removeDataChannel(dataChannel: SigCmdDataChannel) {
        dataChannels.remove(dataChannel)
    }

    fun getPlayBitrate(): Int = playBitrate

    fun getPlayFrameRate(): Double = playFrameRate

    /**
     * 状态同时转给所有监听者（播放器、对讲、数据通道可共用一个 P2P 通道）
     */
    override fun onStateChanged(state: Int, code: Int) {
        stateListeners.forEach { it.onStateChanged(state, code) }
    }

    /**
     * Built fresh from one read of rtcParam. Track counts are zeroed only for disabled streams,
     * and data-channel options are set only when given; otherwise the config's defaults stay.
     */
    private fun buildConfig(): POLARISRtcConfigOfStrmChn {
        val param = rtcParam
        return POLARISRtcConfigOfStrmChn().also {
            it.deviceId = param.deviceName
            it.channelId = param.streamChannelId.toString()
            it.streamId = param.streamName
            it.lensId = param.lensId
            it.stunUrl = param.stunUrl
            it.cmsReuse = param.isSupportJoinLensStream
            it.streamType = param.streamChannelMode
            if (param.disableVideoStream) it.videoTrackNum = 0
            if (param.disableAudioStream) it.audioTrackNum = 0
            param.dataChannelParams?.let { dc ->
                dc.order?.let { v -> it.dc_ordered = v }
                dc.maxRetransmits?.let { v -> it.dc_maxRetransmits = v }
                dc.priority?.let { v -> it.dc_priority = v }
            }
        }
    }

    fun startRtc(): Int {
        IoTLogger.d(TAG, "${logTag()} startRtc")
        return start(buildConfig())
    }

    fun startRtc(seekParam: IoTPlayerSeekParam): Int {
        IoTLogger.d(TAG, "${logTag()} startRtc seek=$seekParam")
        val config = buildConfig()
        // SD-card playback forces stream type 1. A beginTime of 0 leaves the time range unset, so
        // both begin and end are applied only when begin is non-zero.
        config.streamType = if (seekParam.isPlaySDCard) 1 else config.streamType
        if (seekParam.beginTime != 0L) {
            config.startTime = seekParam.beginTime
            config.endTime = seekParam.endTime
        }
        return start(config)
    }

    fun releaseRtc() {
        IoTLogger.d(TAG, "${logTag()} releaseRtc")
        // Listeners are cleared first, so no callbacks reach players or data channels while the
        // connection shuts down.
        stateListeners.clear()
        dataChannels.clear()
        delegate.release()
        stop()
        release()
    }

    /**
     * 请设备在本通道上建立数据通道；设备经 DataChannelStatus 通知结果
     */
    fun createDataChannel(listener: OnResultListener<SignallingRsp>?) {
        // Without a stream name, one is built from device, lens and channel: device d1, lens 0 and
        // channel 2 give d1_0_2.
        val stream = rtcParam.streamName.ifEmpty { "${rtcParam.deviceName}_${rtcParam.lensId}_${rtcParam.streamChannelId}" }
        delegate.notifyDeviceCreateDataChannel(stream, null, listener)
    }

    /**
     * 设备报告的数据通道状态：0 为已建立
     */
    fun onDataChannelStatus(status: Int) {
        IoTLogger.i(TAG, "${logTag()} onDataChannelStatus $status")
        // Routed through OnStatus with this channel's label, so it reaches the data channels as a
        // library report would. Status 0 means opened; any other value means failed.
        OnStatus(if (status == 0) POLARIS_RTC_DATA_CHANNEL_OPENED else POLARIS_RTC_DATA_CHANNEL_NON_OPENED, channelMode.label)
    }

    override fun OnLocalSdpReady(sdp: String, type: String) {
        IoTLogger.d(TAG, "${logTag()} OnLocalSdpReady type=$type")
        onStateChanged(IoTRtcConstants.TRACE_LOCAL_SDP, channelMode.value)
        // A null or empty answer is ignored, which leaves the connection without a remote SDP.
        delegate.doChangeSdp(sdp, object : IoTRtcPlayerChannel.RemoteSdpCallback {
            override fun onSdpReceive(sdp: String?) {
                if (sdp.isNullOrEmpty()) {
                    return
                }
                onStateChanged(IoTRtcConstants.TRACE_REMOTE_SDP, channelMode.value)
                setRemoteSdp(SDPTypeEnum.ANSWER.label, sdp)
            }
        })
    }

    override fun OnIceCandidate(candidate: String) {
        IoTLogger.d(TAG, "${logTag()} OnIceCandidate $candidate")
    }

    override fun OnSignallingOutCb(type: String, cmd_id: Int, cmd_type: String, data: String) {
        // cmd_id 10001 also records a local-SDP trace; every command is forwarded to the device
        // through the delegate.
        if (cmd_id == 10001) {
            onStateChanged(IoTRtcConstants.TRACE_LOCAL_SDP, channelMode.value)
        }
        delegate.sendMessage(cmd_id, data)
    }

    override fun OnStatus(status: Int, param: String) {
        IoTLogger.i(TAG, "${logTag()} OnStatus status=$status param=$param")
        // param is matched to a label ignoring case, so p2p gives P2P. An empty param matches
        // NONE, whose label is empty. An unknown param falls back to this channel's mode.
        val mode = ChannelModeEnum.entries.find { it.label.equals(param, true) } ?: channelMode
        when (status) {
            POLARIS_RTC_CONNECT_SUCCESS -> {
                connectStatus = ChannelConnectState.SUCCESS
                onStateChanged(IoTRtcConstants.PLAYER_CONNECT_SUCCESS, mode.value)
            }

            POLARIS_RTC_CONNECT_FAILED -> {
                connectStatus = ChannelConnectState.FAILED
                // The code tells a P2P failure apart from a failure in any other mode.
                onStateChanged(
                    IoTRtcConstants.PLAY_STATE_ERROR,
                    if (mode == ChannelModeEnum.P2P) 1000001 else 100000
                )
            }

            POLARIS_RTC_DATA_CHANNEL_OPENED, POLARIS_RTC_DATA_CHANNEL_NON_OPENED -> {
                // Each attached data channel learns whether its data channel opened.
                dataChannels.forEach { it.onDataChannelStatus(status == POLARIS_RTC_DATA_CHANNEL_OPENED) }
            }

            else -> {}
        }
    }

    override fun OnData(aType: Short, aPayload: ByteArray?, aVideoParam: ByteArray?) {
        if (PlayerConfigConstants.ENABLE_RTC_PLAYER_LOG) {
            IoTLogger.d(TAG, "${logTag()} OnData type=$aType size=${aPayload?.size}")
        }
        // Null arrays become empty ones. The frame type becomes the command id, the payload
        // becomes the JSON part and aVideoParam becomes the binary part.
        dataChannels.forEach { it.onData(aType.toInt(), aPayload ?: ByteArray(0), aVideoParam ?: ByteArray(0)) }
    }

    override fun OnDataBuffered(amount: Long) {
        dataChannels.forEach { it.onDataBuffered(amount) }
    }

    override fun OnChangeResolution(width: Int, height: Int, framerate: Int) {
        IoTLogger.d(TAG, "${logTag()} OnChangeResolution $width x $height")
    }

    override fun OnTracePointMsg(data: MsgTraceData) {
    }

    override fun OnTraceId(): String {
        return ""
    }

    override fun OnUpdateFrameRate(appId: Int, frameRate: Double) {
        playFrameRate = frameRate
    }

    /**
     * Keeps the input bitrate; the output bitrate is not stored.
     */
    override fun OnUpdateBitrate(inputBitrate: Int, outputBitrate: Int) {
        playBitrate = inputBitrate
    }
}
