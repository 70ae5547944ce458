/*
 * Plays a device's RTC stream through one IoTRtcPlayerChannel, which renders, records and captures
 * frames. That channel sits on top of up to two transport channels, a P2P one and a CMS one.
 * startRtc and seekRtc first release any channels that must be rebuilt. They then call
 * prepareChannel, which fills the shared parameters and applies the play strategy to decide which
 * transports exist, and finally start the transports before the combined channel. State callbacks
 * from all three channels go to onStateChanged, which maps them to player states and trace events.
 * A Handler carries delayed live-limit and P2P-timeout messages, and a network callback registered
 * in init marks P2P failed when a network is lost.
 */
package com.ixleto.iot.appsdk.libplayer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.SurfaceTexture
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Surface
import android.view.SurfaceHolder
import com.ixleto.MediaPlayer.POLARISMediaPlayer
import com.ixleto.MediaPlayer.POLARISOption
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libcommon.utils.SDKUtil
import com.ixleto.iot.appsdk.libplayer.constants.IoTRtcConstants
import com.ixleto.iot.appsdk.libplayer.enums.ChannelModeEnum
import com.ixleto.iot.appsdk.libplayer.enums.ChannelModeEnum.AUTO
import com.ixleto.iot.appsdk.libplayer.enums.ChannelModeEnum.P2P
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerStateEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerTraceEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerTypeEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTStreamTypeEnum
import com.ixleto.iot.appsdk.libplayer.hook.IIoTPlayerListener
import com.ixleto.iot.appsdk.libplayer.hook.IScreenshotListener
import com.ixleto.iot.appsdk.libplayer.hook.OnCustomDataListener
import com.ixleto.iot.appsdk.libplayer.hook.OnDianYunDataListener
import com.ixleto.iot.appsdk.libplayer.hook.OnEncodedDataListener
import com.ixleto.iot.appsdk.libplayer.hook.OnPOLARISReorderListenerWrapper
import com.ixleto.iot.appsdk.libplayer.hook.OnRTCMp4RecorderListener
import com.ixleto.iot.appsdk.libplayer.hook.OnRtcPlayerStateListener
import com.ixleto.iot.appsdk.libplayer.hook.OnVideoSizeChangeListener
import com.ixleto.iot.appsdk.libplayer.hook.OnYUVDataListener
import com.ixleto.iot.appsdk.libplayer.hook.ScreenshotListenerWrapper
import com.ixleto.iot.appsdk.libplayer.rtc.IoTCmsRtcPlayerChannelMgr
import com.ixleto.iot.appsdk.libplayer.rtc.IoTP2PRtcPlayerChannelMgr
import com.ixleto.iot.appsdk.libplayer.rtc.IoTRtcPlayerChannel
import com.ixleto.iot.appsdk.libplayer.rtc.IoTRtcPlayerInterface
import com.ixleto.iot.appsdk.libplayer.rtc.IoTRtcPlayerParam
import com.ixleto.iot.appsdk.libplayer.rtc.IoTRtcPlayerStreamChannel
import com.ixleto.iot.appsdk.libplayer.rtc.IoTRtcPlayerStreamChannel.ChannelConnectState.FAILED
import com.ixleto.iot.appsdk.libplayer.rtc.IoTRtcPlayerStreamChannel.ChannelConnectState.SUCCESS
import com.ixleto.iot.appsdk.libsignaling.enums.ThingInvokeServiceType
import com.ixleto.iot.appsdk.libuserdevicemgr.model.PlayStrategy
import com.ixleto.iot.appsdk.libuserdevicemgr.model.PlayStrategyItem
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.webrtc.rtcx.polarisrtcsdk.POLARISRtcChanModule

/**
 * RTC播放器
 */
class IoTRtcPlayer(
    context: Context,
    surfaceHolder: SurfaceHolder,
    isVideoHardwareDecode: Boolean,
    onFrameAvailableListener: SurfaceTexture.OnFrameAvailableListener,
    dataSource: IoTPlayerDataSource,
    playerListener: IIoTPlayerListener,
) : IoTMediaPlayer(
    context,
    surfaceHolder,
    isVideoHardwareDecode,
    onFrameAvailableListener,
    dataSource,
    playerListener
),
    IoTRtcPlayerInterface,
    OnRtcPlayerStateListener {

    companion object {

        private const val TAG: String = "IoTRtcPlayer"

    }

    /**
     * Last duration reported by onRecordProgress, reset to 0 by recordStart and sent with the file
     * path when recording ends. Volatile so a write from the recorder callback is seen by the
     * thread that reads it.
     */
    @Volatile
    private var recordTime = 0

    /**
     * Obtained on the first init call and set back to null by stop. While it is non-null, init
     * treats the network callback as already registered and does not register it again.
     */
    private var connectivityManager: ConnectivityManager? = null

    /**
     * Created once in init and unregistered in stop; it only acts on the P2P channel.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Surface last accepted by setSurf. setSurfHolder clears it, so the PREPARED branch of
     * onStateChanged falls back to the holder.
     */
    private var surface: Surface? = null
    /**
     * P2P transport created or reused by applyPlayStrategy, and its handle is given to the
     * combined channel. Its connectStatus is updated by state callbacks, timeout message 3 and
     * network loss, and decides whether the next applyPlayStrategy keeps using it.
     */
    private var p2pChannel: IoTRtcPlayerStreamChannel? = null
    /**
     * CMS transport created by applyPlayStrategy when P2P is not the sole connected path. It
     * always receives the shared rtcParam instance.
     */
    private var cmsChannel: IoTRtcPlayerStreamChannel? = null
    /**
     * Each of these four listeners is stored here and also pushed to the current channel.
     * prepareChannel copies the stored values onto every newly built channel, so a listener set
     * before start or across a seek survives channel rebuilds.
     */
    var onDianYunDataListener: OnDianYunDataListener? = null
        set(value) { field = value; rtcChannel?.onDianYunDataListener = value }
    var onEncodedDataListener: OnEncodedDataListener? = null
        set(value) { field = value; rtcChannel?.onEncodedDataListener = value }
    var onCustomDataListener: OnCustomDataListener? = null
        set(value) { field = value; rtcChannel?.onCustomDataListener = value }
    var onYUVDataListener: OnYUVDataListener? = null
        set(value) { field = value; rtcChannel?.onYUVDataListener = value }

    /**
     * Combined channel, or null when nothing is playing. Every teardown copies it to a local,
     * nulls the field first and only then releases it, so code that reads the field afterwards
     * sees null.
     */
    @Volatile
    private var rtcChannel: IoTRtcPlayerChannel? = null
    /**
     * Built once by prepareChannel from the data source and then reused; only the mode, codec and
     * (for playback) stream id fields are rewritten on each prepare.
     */
    private var rtcParam: IoTRtcPlayerParam? = null

    override val playerType: IoTPlayerTypeEnum = IoTPlayerTypeEnum.PLAYER_RTC

    /**
     * Starts as CMS. applyPlayStrategy sets AUTO when both P2P and CMS items exist and P2P when
     * only a P2P item exists, and a P2P play-mode trace also switches it to P2P. The error branch
     * of onStateChanged reads it to decide whether P2P errors are surfaced.
     */
    private var strategyMode: ChannelModeEnum = ChannelModeEnum.CMS

    /**
     * Set once the connection-limit error has been traced. From then on P2P SDP traces are dropped
     * and the limit trace is not sent again; nothing in this class resets it.
     */
    private var hasReportedP2PLimit = false
    /**
     * True when the previous seekRtc targeted the SD card. The next seek keeps the existing
     * channel only if this is true and the channel reports RTC success. It is cleared by live
     * start, by pauseRtc and when a fresh channel is prepared.
     */
    private var isSeekSdLastTime // 前一次seek是否为sd卡
            = false

    init {
        IoTLogger.i(
            TAG,
            "rtc player sdk version:${POLARISRtcChanModule.getVersion()},app sdk version: ${SDKUtil.getSdkVersionName()}"
        )
        isSeekSdLastTime = false
    }

    /**
     * Receives states from the combined channel and from both transports, since all of them
     * register this object, and translates them into player states and traces. For most states,
     * code tells the source: a code equal to ChannelModeEnum.P2P.value means P2P, and any other
     * code is treated as CMS. In the error branch code is an error code instead.
     */
    override fun onStateChanged(state: Int, code: Int) {
        // A state value with no matching constant gives null and ends in the empty else branch.
        val constants = IoTRtcConstants.entries.firstOrNull { it.value == state }
        IoTLogger.d(TAG, "${playerTag()} onStateChanged state：$state,name: $constants, code：$code")
        when (constants) {
            // On PREPARED the render target is bound now that the channel can accept it. A Surface
            // stored by setSurf wins over the stored SurfaceHolder.
            IoTRtcConstants.PLAY_STATE_PREPARED -> {
                playState = IoTPlayerStateEnum.PREPARED
                notifyPlayStateChanged(IoTPlayerStateEnum.PREPARED, code)
                IoTLogger.i(TAG, "${playerTag()} onStateChanged setSurface $surfaceHolder, when onPrepared")
                val tempSurface: Surface? = surface
                if (tempSurface != null) {
                    setSurf(tempSurface)
                } else {
                    setSurfHolder(surfaceHolder)
                }
            }

            IoTRtcConstants.PLAY_STATE_PLAYING -> {
                // Rendering confirms the transport that reported it, so its status becomes SUCCESS
                // and a later applyPlayStrategy reuses that channel instead of creating a new one.
                val traceTemp = if (code == ChannelModeEnum.P2P.value) {
                    p2pChannel?.connectStatus = SUCCESS
                    IoTPlayerTraceEnum.MSG_TRACE_P2P_RENDER
                } else {
                    cmsChannel?.connectStatus = SUCCESS
                    IoTPlayerTraceEnum.MSG_TRACE_CMS_RENDER
                }
                notifyTrace(traceTemp)
                playState = IoTPlayerStateEnum.PLAYING
                notifyPlayStateChanged(IoTPlayerStateEnum.PLAYING, code)
            }

            IoTRtcConstants.PLAYER_CONNECT_SUCCESS -> {
                // A connect success marks only the P2P channel as connected; a CMS connect is
                // traced, but its status waits until rendering starts.
                val isP2PMode = (code == ChannelModeEnum.P2P.value)
                if (isP2PMode) {
                    p2pChannel?.connectStatus = SUCCESS
                }

                val traceTemp = if (isP2PMode) {
                    IoTPlayerTraceEnum.MSG_TRACE_P2P_CONNECT_SUCCESS
                } else {
                    IoTPlayerTraceEnum.MSG_TRACE_CMS_CONNECT_SUCCESS
                }
                notifyTrace(traceTemp)

            }

            IoTRtcConstants.PLAY_STATE_ERROR -> {
                IoTLogger.i(
                    TAG,
                    "${playerTag()}  onStateChanged mStrategyMode=$strategyMode mCurrPlayerState=${playState} code=$code"
                )
                // Once the player is in ERROR, later errors are ignored, so listeners hear only
                // the first error until the state changes again.
                if (playState == IoTPlayerStateEnum.ERROR) {
                    return
                }

                val isP2PMode = strategyMode == ChannelModeEnum.P2P
                // 1000004 is handled as the P2P connection-limit error, and together with 1000001
                // and 1000003 it forms the set of codes treated as P2P failures.
                val isP2PConnectionLimitError = (code == 1000004)
                val isP2PError =
                    isP2PConnectionLimitError || (code in intArrayOf(1000001, 1000003))
                IoTLogger.i(TAG, "${playerTag()} onStateChanged isP2PError=$isP2PError isP2PMode=$isP2PMode")
                if (isP2PError) {
                    p2pChannel?.connectStatus = FAILED
                }
                // Any non-P2P code is surfaced as ERROR. A P2P code is surfaced only in P2P mode;
                // in other modes it is recorded on the P2P channel alone. Example: code 1000001 in
                // AUTO gives isP2PError true and isP2PMode false, so throwErrorState is false and
                // playState is left unchanged.
                val throwErrorState = isP2PMode || !isP2PError
                IoTLogger.i(TAG, "${playerTag()} onStateChanged throwErrorState=$throwErrorState")
                if (throwErrorState) {
                    playState = IoTPlayerStateEnum.ERROR
                    notifyPlayStateChanged(IoTPlayerStateEnum.ERROR, code)
                }
                // The limit trace is sent at most once per player, even if the error repeats.
                if (!hasReportedP2PLimit) {
                    if (isP2PConnectionLimitError) {
                        hasReportedP2PLimit = true
                        notifyTrace(IoTPlayerTraceEnum.MSG_TRACE_P2P_LIMIT)
                    }
                }
            }

            IoTRtcConstants.PLAY_STATE_BUFFERING_START -> notifyPlayStateChanged(
                IoTPlayerStateEnum.BUFFERING_START,
                code
            )

            IoTRtcConstants.PLAY_STATE_BUFFERING_END -> notifyPlayStateChanged(
                IoTPlayerStateEnum.BUFFERING_END,
                code
            )

            // After the limit has been reported, P2P local SDP traces are dropped, while CMS ones
            // still go through.
            IoTRtcConstants.TRACE_LOCAL_SDP -> {
                val isP2PMode = (code == ChannelModeEnum.P2P.value)
                if (hasReportedP2PLimit && isP2PMode) {
                    return
                }
                val traceTemp = if (isP2PMode) {
                    IoTPlayerTraceEnum.MSG_TRACE_P2P_LOCAL_SDP
                } else {
                    IoTPlayerTraceEnum.MSG_TRACE_CMS_LOCAL_SDP
                }
                notifyTrace(traceTemp)
            }

            // Same suppression rule as the local SDP branch, applied to remote SDP traces.
            IoTRtcConstants.TRACE_REMOTE_SDP -> {
                val isP2PMode = (code == ChannelModeEnum.P2P.value)
                if (hasReportedP2PLimit && isP2PMode) {
                    return
                }
                val traceTemp = if (isP2PMode) {
                    IoTPlayerTraceEnum.MSG_TRACE_P2P_REMOTE_SDP
                } else {
                    IoTPlayerTraceEnum.MSG_TRACE_CMS_REMOTE_SDP
                }
                notifyTrace(traceTemp)
            }

            IoTRtcConstants.TRACE_PLAY_MODE -> {
                // While the combined channel plays over CMS, message 2 is scheduled once, with
                // hasMessages preventing duplicates, to report COMPLETED after getLivePlayLimit
                // seconds; a limit of 60 gives a 60000 ms delay.
                if (rtcChannel?.curChannel == ChannelModeEnum.CMS.label && !handler.hasMessages(2)) {
                    handler.sendEmptyMessageDelayed(
                        2,
                        1000L * mPlayerDataSource.getLivePlayLimit()
                    )
                }
                // Switching to P2P cancels both the P2P timeout (3) and the CMS live limit (2). It
                // also pins strategyMode to P2P, so later P2P errors are surfaced, and marks the
                // P2P channel connected.
                if (rtcChannel?.curChannel == ChannelModeEnum.P2P.label) {
                    handler.removeMessages(3)
                    strategyMode = ChannelModeEnum.P2P
                    handler.removeMessages(2)
                    p2pChannel?.connectStatus = SUCCESS
                }
                val traceTemp = if (code == ChannelModeEnum.P2P.value) {
                    IoTPlayerTraceEnum.MSG_TRACE_P2P_PLAY_MODE
                } else {
                    IoTPlayerTraceEnum.MSG_TRACE_CMS_PLAY_MODE
                }
                notifyTrace(traceTemp)
            }

            // The end of SD card playback is reported as COMPLETED without changing playState.
            IoTRtcConstants.SDCARD_PLAYBACK_END -> notifyPlayStateChanged(
                IoTPlayerStateEnum.COMPLETED,
                code
            )

            else -> {}
        }
    }

    /**
     * Turns the channel's asynchronous captureFrame into a blocking call. A coroutine requests the
     * frame, the callback stores it in a one-slot array and releases the semaphore, and the caller
     * waits up to 1000 ms. With no channel, the callback is called with null at once.
     */
    override fun screenshot(bWithTimeMarker: Boolean): Bitmap? {
        val sm = Semaphore(0)
        val t = arrayOfNulls<Bitmap>(1)
        IoTLogger.d(TAG, "${playerTag()} screenshot")
        GlobalScope.launch {
            val listener = object : IScreenshotListener {
                override fun onScreenshotFrame(frame: Bitmap?) {
                    IoTLogger.d(TAG, "${playerTag()} screenshot release $frame")
                    t[0] = frame
                    sm.release()
                }
            }
            val channel: IoTRtcPlayerChannel? = rtcChannel
            if (channel != null) {
                channel.captureFrame(bWithTimeMarker, listener)
            } else {
                listener.onScreenshotFrame(null)
            }
        }
        // The result of tryAcquire is not checked, so a timeout, an interrupt and a delivered null
        // frame all return whatever the slot holds, which is null if no frame arrived.
        try {
            sm.tryAcquire(1000, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        IoTLogger.d(TAG, "${playerTag()} screenshot " + t[0])
        return t[0]
    }

    /**
     * Still synchronous: it blocks in the Bitmap variant for up to a second, then passes the
     * result to the wrapped listener on the calling thread.
     */
    override fun screenshot(bWithTimeMarker: Boolean, listener: IScreenshotListener) {
        val wrapper = ScreenshotListenerWrapper(listener)
        wrapper.onScreenshotFrame(screenshot(bWithTimeMarker))
    }

    /**
     * 根据playStrategy优化连接策略选择
     */
    internal fun applyPlayStrategy(playStrategy: PlayStrategy?) {
        // Finds the P2P and CMS items by type, ignoring case. With a null strategy or list, both
        // items are null and strategyMode keeps its current value.
        var p2pStrategyItem = playStrategy?.strategies?.find {
            it.type.equals(ChannelModeEnum.P2P.label, ignoreCase = true)
        }
        var cmsStrategyItem = playStrategy?.strategies?.find {
            it.type.equals(ChannelModeEnum.CMS.label, ignoreCase = true)
        }
        // 策略中包含P2P、pds(cms),模式为Auto模式
        if (p2pStrategyItem != null && cmsStrategyItem != null) {
            strategyMode = AUTO
        } else if (p2pStrategyItem != null) { //只含p2p, 模式为p2p模式
            strategyMode = P2P
        }
        IoTLogger.d(TAG, "${playerTag()} mStrategyMode=$strategyMode")
        // The key is the product key and device name joined with no separator; for example,
        // product key pk1 with device name cam gives pk1cam.
        val deviceId = mPlayerDataSource.getProductKey() + mPlayerDataSource.getDeviceName()
        if (p2pStrategyItem != null) {
            // An existing P2P channel is reused and only receives a fresh rtcParam.clone(). A new
            // one is created from a copy of the strategy that holds just the P2P item.
            if (p2pChannel == null) {
                val playStrategyJson: String = JsonUtils.toJsonString(
                    playStrategy?.copy(strategies = mutableListOf(p2pStrategyItem))
                )

                p2pChannel = IoTP2PRtcPlayerChannelMgr.createChannel(
                    mPlayerDataSource.getSignalingProtocol(),
                    context,
                    deviceId,
                    playStrategyJson,
                    rtcParam!!
                )
                // A P2P channel is given rtcParam.clone() rather than the shared instance that the
                // CMS channel receives.
                if (p2pChannel != null) {
                    p2pChannel?.rtcParam = (rtcParam!!.clone())
                }
            } else {
                p2pChannel?.rtcParam = (rtcParam!!.clone())
            }
            IoTLogger.d(
                TAG,
                "${playerTag()} p2p channel connectStatus=${p2pChannel?.connectStatus} $p2pChannel rtcParam=${
                    JsonUtils.toJsonString(rtcParam)
                }"
            )
            // This applies outside live mode (streamChannelMode 0 is live) and only in AUTO. An
            // unconnected P2P channel is released and its item is removed from the list, but only
            // when the list is mutable. The mode then falls back to CMS, so playback and seeks use
            // P2P only when it is already connected.
            if ((rtcParam?.streamChannelMode != 0) && strategyMode == AUTO) {
                // 连接失败后，不再创建p2p连接模式
                if (p2pChannel?.connectStatus != SUCCESS) {
                    stopP2pChannel()
                    (playStrategy?.strategies as? MutableList<PlayStrategyItem>)?.remove(p2pStrategyItem)
                    strategyMode = ChannelModeEnum.CMS
                }
            }
        }
        // When the mode is not P2P and P2P is not yet connected, a CMS channel is created if
        // needed and the method returns early. AUTO with an unconnected P2P therefore runs both
        // transports side by side, with no timeout posted.
        if (strategyMode != P2P) {
            if (p2pChannel?.connectStatus != SUCCESS) {
                if (cmsChannel == null) {
                    cmsChannel = IoTCmsRtcPlayerChannelMgr.createChannel(
                        mPlayerDataSource.getSignalingProtocol(),
                        context,
                        deviceId,
                        rtcParam!!
                    )
                }

                // The CMS channel gets the shared rtcParam instance, assigned again even when the
                // channel is reused.
                cmsChannel!!.rtcParam = (rtcParam!!)
                IoTLogger.d(TAG, "${playerTag()} cms channel handle=${cmsChannel?.handle}")
                return
            }
        }
        // Reached only when the mode is P2P or the P2P channel is already connected. The CMS item
        // is dropped and timeout message 3 is posted at 4 s per lens, so 2 lenses give 8000 ms;
        // the handler then marks P2P failed and reports ERROR.
        if (cmsStrategyItem != null) {
            (playStrategy?.strategies as? MutableList<PlayStrategyItem>)?.remove(cmsStrategyItem)
            strategyMode = P2P
            handler.sendEmptyMessageDelayed(
                3,
                4000L * mPlayerDataSource.getLensCount()
            )
        }
    }

    /**
     * 初始化channel,但不启动
     */
    private fun prepareChannel(playMode: Int) {
        // playMode 0 selects the live strategy and 1 the playback strategy, and only 1 counts as
        // playback. Any other value, such as the 2 sent by non-SD seeks, uses no strategy.
        val isVod = playMode == 1
        // Data source and player param fields are copied only on first use; later calls keep them,
        // so changes made after the first prepare are not picked up here.
        if (rtcParam == null) {
            rtcParam = IoTRtcPlayerParam()
            rtcParam!!.compressAck = if (mPlayerDataSource.isSupportSigCompressData()) 1 else 0
            rtcParam!!.p2pTalk = mPlayerDataSource.isSupportP2PTalk()
            rtcParam!!.isSupportJoinLensStream = mPlayerDataSource.isSupportJoinLensStream()
            rtcParam!!.hasDataChannel = mPlayerDataSource.isSupportDataChannel()
            rtcParam!!.productKey = mPlayerDataSource.getProductKey()
            rtcParam!!.deviceName = mPlayerDataSource.getDeviceName()
            rtcParam!!.lensCount = mPlayerDataSource.getLensCount()
            rtcParam!!.isLanDevice = mPlayerDataSource.isLanDevice()
            rtcParam!!.lensId = mPlayerDataSource.getLensId()?.toInt() ?: 0
            rtcParam!!.stunUrl = mPlayerDataSource.getStunUrl()
            rtcParam!!.scaleType = mPlayerDataSource.getScaleType()
            rtcParam!!.streamChannelId = mPlayerDataSource.getStreamChannelId()
            rtcParam!!.token = IoTUserInfoCenter.token
            rtcParam!!.disableVideoStream = playerParam?.disableVideoStream == true
            rtcParam!!.disableAudioStream = playerParam?.disableAudioStream == true
            rtcParam!!.isDianYun = mPlayerDataSource.isDianYun()
            rtcParam!!.dataChannelParams = mPlayerDataSource.getDataChannelParams()
            rtcParam!!.externalRenderer = mPlayerDataSource.isExternalRenderer()
            rtcParam!!.preRecord = mPlayerDataSource.preRecord()
        }

        // These fields are rewritten on every call, even when a combined channel already exists
        // and the method returns below.
        rtcParam!!.streamChannelMode = playMode
        rtcParam!!.videoCodec = mPlayerDataSource.getVideoCodec(null)
        rtcParam!!.audioCodec = mPlayerDataSource.getAudioCodec(null)
        rtcParam!!.talkAudioCodec = if (isVod) null else mPlayerDataSource.getTalkAudioCodec()
        rtcParam!!.talkVideoCodec = if (isVod) null else mPlayerDataSource.getTalkVideoCodec()
        // 回放时固定使用主码流及其编码
        if (isVod) {
            // Playback forces the main stream id and looks up the codecs for it, overriding the
            // codec values set just above and the initial stream channel id.
            val tempChannelId: Int = IoTStreamTypeEnum.MAIN.type
            rtcParam!!.streamChannelId = tempChannelId
            rtcParam!!.audioCodec = mPlayerDataSource.getAudioCodec(tempChannelId)
            rtcParam!!.videoCodec = mPlayerDataSource.getVideoCodec(tempChannelId)
        }
        // With an existing combined channel, only the parameters are updated; the strategy,
        // transports and listeners stay as they are.
        if (rtcChannel != null) {
            return
        }
        isSeekSdLastTime = false
        val tsStart: Long = System.currentTimeMillis()
        val playStrategy = if (playMode == 0) {
            mPlayerDataSource.getRtcLiveStrategy()
        } else if (playMode == 1) {
            mPlayerDataSource.getRtcPlaybackStrategy()
        } else {
            null
        }
        applyPlayStrategy(playStrategy)
        val midTemp = mPlayerDataSource.getLensId()
        var isPlayMulti = false
        // mid is the lens id as a string, or null when there is none. Multi-lens joining needs a
        // P2P channel or join support, the isPlayMultiLens flag and a lens id above 0. For
        // example, lens "2" with the flag set gives mid "2" and isPlayMulti true.
        val mid: String? = if (midTemp == null) {
            null
        } else {
            val lensId = midTemp.toInt()
            if (p2pChannel != null || mPlayerDataSource.isSupportJoinLensStream()) {
                isPlayMulti = playerParam?.isPlayMultiLens == true && lensId > 0
            }
            lensId.toString()
        }
        // The strategy is serialized after applyPlayStrategy may have removed items from it; a
        // null strategy is serialized as well.
        val params: String = JsonUtils.toJsonString(playStrategy)
        IoTLogger.i(
            TAG,
            "${playerTag()} take ${System.currentTimeMillis() - tsStart}ms. rtc play strategy = $params"
        )

        // A transport handle is passed as 0 when that channel is absent, and the video and audio
        // flags are 1 unless that stream is disabled in rtcParam.
        rtcChannel = IoTRtcPlayerChannel(
            mPlayerDataSource.getSignalingProtocol(),
            context,
            if (!rtcParam!!.disableVideoStream) 1 else 0,
            if (!rtcParam!!.disableAudioStream) 1 else 0,
            0,
            0,
            params,
            0,
            0,
            0,
            0,
            rtcParam!!,

            // P2P链接
            p2pChannel?.handle ?: 0L,

            // CMS链接
            cmsChannel?.handle ?: 0L,

            // isPlayMulti 是否为多路拼接
            mid,
            isPlayMulti
        )

        // The stored listeners are copied onto the new channel, so they persist across rebuilds.
        rtcChannel?.onDianYunDataListener = onDianYunDataListener
        rtcChannel?.onEncodedDataListener = onEncodedDataListener
        rtcChannel?.onYUVDataListener = onYUVDataListener
        rtcChannel?.onCustomDataListener = onCustomDataListener
        IoTLogger.i(TAG, "${playerTag()} initChannel mid=$mid")
        rtcChannel!!.setVideoSizeChangeCallback(object : OnVideoSizeChangeListener {
            override fun onVideoSizeChange(width: Int, height: Int) {
                // Zero sizes are dropped, so the listener only ever receives real dimensions.
                if (width != 0 && height != 0) {
                    playerListener?.onPlayerVideoSize(
                        this@IoTRtcPlayer,
                        width,
                        height
                    )
                }
            }
        })
        // Registering this player on the combined channel and on both transports routes all of
        // their states into onStateChanged.
        rtcChannel!!.preparedPlayer(this)
        p2pChannel?.setOnStateListener(this)
        cmsChannel?.setOnStateListener(this)

        if (playerParam != null) {
            rtcChannel!!.setBackgroundColor(playerParam!!.playerViewBgColor)
        }
        // External rendering forces mute; otherwise the current volume is reapplied to the new
        // channel. setVolume lets 0 through in the external rendering case.
        setVolume(if (rtcParam!!.externalRenderer) 0f else getVolume())
        // A P2P channel that was already connected before this prepare is flagged for reuse on the
        // combined channel.
        if (p2pChannel?.connectStatus == SUCCESS) {
            rtcChannel?.isReuseP2PChannel = true
        }
    }

    /**
     * Clears the field before releasing, removes this listener so no further states arrive from
     * that channel, and returns the channel to its manager. It does nothing when the field is
     * already null.
     */
    private fun stopCmsChannel() {
        val channel: IoTRtcPlayerStreamChannel? = cmsChannel
        cmsChannel = null
        if (channel != null) {
            IoTLogger.i(TAG, "${playerTag()} stop cms channel")
            channel.removeOnStateListener(this)
            IoTCmsRtcPlayerChannelMgr.releaseChannel(channel)
        }
    }

    /**
     * Same order as stopCmsChannel, but for the P2P transport and its manager.
     */
    private fun stopP2pChannel() {
        val channel: IoTRtcPlayerStreamChannel? = p2pChannel
        p2pChannel = null
        if (channel != null) {
            IoTLogger.i(
                TAG,
                "${playerTag()} stop p2p channel connectStatus=${channel.connectStatus}"
            )
            channel.removeOnStateListener(this)
            IoTP2PRtcPlayerChannelMgr.releaseChannel(channel)
        }
    }


    /**
     * Calls getStats on the channel, then reads the bitrate from the transport that matches
     * getPlayMode. An unknown or empty mode, or a missing transport, gives 0.
     */
    override fun getBitrate(): Long {
        rtcChannel?.getStats()
        return getBitrateValue()
    }

    override fun getBitrateValue(): Long {
        return when (getPlayMode()) {
            ChannelModeEnum.P2P.label -> {
                p2pChannel?.getPlayBitrate()?.toLong()
            }

            ChannelModeEnum.CMS.label -> {
                cmsChannel?.getPlayBitrate()?.toLong()
            }

            else -> {
                0L
            }
        } ?: 0L
    }

    /**
     * Same selection as getBitrateValue, applied to the frame rate.
     */
    override fun getPlayFPS(): Long {
        rtcChannel?.getStats()
        return when (getPlayMode()) {
            ChannelModeEnum.P2P.label -> {
                p2pChannel?.getPlayFrameRate()?.toLong()
            }

            ChannelModeEnum.CMS.label -> {
                cmsChannel?.getPlayFrameRate()?.toLong()
            }

            else -> {
                0L
            }
        } ?: 0L
    }


    /**
     * Returns an empty string when there is no channel, which makes both stat getters return 0.
     */
    override fun getPlayMode(): String {
        return rtcChannel?.curChannel ?: ""
    }

    override fun getPlayStatus(): IoTPlayerStateEnum {
        return playState
    }

    /**
     * The render scale is held as a percent integer, so a stored 150 reads as 1.5. Before prepare
     * this returns 0, and with no channel the array stays 0, so it also returns 0.
     */
    override fun getScaleRation(): Float {
        if (isPrepared) {
            val values = LongArray(1)
            rtcChannel?.getOption(POLARISOption.POLARIS_RENDER_SCALE_RATIO, values)
            return values[0].toFloat() / 100
        } else {
            IoTLogger.w(
                TAG,
                "${playerTag()} getScaleRation failed, player is not prepared, state = [${
                    playState
                }]"
            )
        }
        return 0.0f
    }

    /**
     * Stores the seek and player params, then registers the network callback once. playUrl is not
     * used here.
     */
    override fun init(playUrl: String, seekParam: IoTPlayerSeekParam?, param: IoTPlayerParam) {
        mSeekParam = seekParam
        playerParam = param
        setUp()
        if (connectivityManager == null) {
            // 创建ConnectivityManager实例
            connectivityManager =
                context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            if (networkCallback == null) {
                // 创建网络变更回调对象
                networkCallback = object : ConnectivityManager.NetworkCallback() {
                    // On the loss of any network with internet capability, the P2P channel is
                    // marked FAILED and given status -2 along with the current mode.
                    override fun onLost(network: Network) {
                        super.onLost(network)
                        IoTLogger.d(TAG, "${playerTag()} Network is lost: $network")
                        if (p2pChannel != null) {
                            p2pChannel?.connectStatus = FAILED
                            p2pChannel?.OnStatus(-2, getPlayMode())
                        }
                    }
                }
            }
            if (connectivityManager != null) {
                val builder: NetworkRequest.Builder = NetworkRequest.Builder()
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                val request: NetworkRequest = builder.build()
                // 注册网络变更回调对象
                connectivityManager?.registerNetworkCallback(request, networkCallback!!)
            }
        }
    }

    override fun isConnected(): Boolean {
        return rtcChannel?.isRtcConnected ?: false
    }

    override fun native_polaris_getPositionUTC(): Long {
        return rtcChannel?.utcPosition ?: 0L
    }

    /**
     * Playback that supports pausing is paused on the device through the PauseVod service, and the
     * channels stay up. Live play, or a device without that support, tears the channels down
     * through pauseRtc.
     */
    override fun pause() {
        if (mPlayerDataSource.isSupportPauseVod() && mSeekParam != null) {
            if (rtcParam != null) {
                mPlayerDataSource.getSignalingProtocol().invokeThingService(
                    rtcParam!!.productKey,
                    rtcParam!!.deviceName,
                    rtcParam!!.lensId,
                    ThingInvokeServiceType.PauseVod.identifier,
                    mapOf(
                        "Stream" to rtcChannel!!.getPlayStreamName()
                    ),
                    null
                )
            }
            playState = IoTPlayerStateEnum.PAUSED
            notifyPlayState(IoTPlayerStateEnum.PAUSED)
        } else {
            pauseRtc()
        }
    }

    /**
     * Cancels messages 2 and 3, releases the combined channel and both transports, and reports
     * PAUSED. When no channel exists, nothing is reported. A later start rebuilds everything.
     */
    override fun pauseRtc() {
        IoTLogger.d(TAG, "${playerTag()} pauseRtc")
        if (rtcChannel != null) {
            val channel: IoTRtcPlayerChannel? = rtcChannel
            rtcChannel = null
            handler.removeMessages(2)
            handler.removeMessages(3)
            channel?.releaseRtc()
            stopP2pChannel()
            stopCmsChannel()
            playState = IoTPlayerStateEnum.PAUSED
            notifyPlayState(IoTPlayerStateEnum.PAUSED)
        }
        isSeekSdLastTime = false
    }

    override fun preparePlayerAsync() {}

    /**
     * Only the path and the time watermark flag reach the channel; the logo flag and target size
     * are not passed on. recordTime is reset so a new recording does not report the previous
     * duration.
     */
    override fun recordStart(
        filepath: String,
        bWithTimeWaterMarker: Boolean,
        bWithLogoWaterMarker: Boolean,
        targetWidth: Int,
        targetHeight: Int
    ): Boolean {
        recordTime = 0
        return if (rtcChannel != null) {
            rtcChannel!!.recordStart(filepath, bWithTimeWaterMarker)
        } else false
    }

    override fun recordStop(): Boolean {
        return rtcChannel?.recordStop() ?: false
    }

    /**
     * A null param returns to live play through start. Otherwise the existing channel is released,
     * unless the previous seek was an SD card seek and the channel reports RTC success.
     */
    override fun seekRtc(seekParam: IoTPlayerSeekParam?) {
        mSeekParam = seekParam
        IoTLogger.d(TAG, "${playerTag()} seekRtc isSdCard:${seekParam?.isPlaySDCard}")
        if (seekParam == null) {
            start()
            return
        }
        if (rtcChannel != null) {
            IoTLogger.d(
                TAG,
                "${playerTag()} seekRtc mIsSeekSdLastTime=$isSeekSdLastTime isRtcSuccess=${rtcChannel!!.isRtcSuccess}"
            )
            // Keeping the channel lets an SD card seek reuse the current connection; every other
            // sequence rebuilds all channels.
            if (!isSeekSdLastTime || !rtcChannel!!.isRtcSuccess) {
                isSeekSdLastTime = false
                IoTLogger.d(TAG, "${playerTag()} seekRtc release rtc channel ")
                handler.removeMessages(2)
                handler.removeMessages(3)
                val channel: IoTRtcPlayerChannel? = rtcChannel
                rtcChannel = null
                channel?.releaseRtc()
                stopP2pChannel()
                stopCmsChannel()
            }
        }

        // Mode 1 is used for SD card playback and 2 otherwise. The transports are started with the
        // seek param before the combined channel seeks.
        prepareChannel(if (seekParam.isPlaySDCard) 1 else 2)
        cmsChannel?.startRtc(seekParam)
        p2pChannel?.startRtc(seekParam)
        rtcChannel?.seekRtc(seekParam, isSeekSdLastTime)
        // Remembered for the keep-or-rebuild decision of the next seek.
        isSeekSdLastTime = mSeekParam?.isPlaySDCard == true
    }


    /**
     * The maximum scale is sent as a percent, so 2.5 becomes 250. Returns false with no channel.
     */
    override fun setMaxScale(value: Float): Boolean {
        return if (rtcChannel != null) {
            rtcChannel?.setOption(
                POLARISOption.POLARIS_RENDER_MAX_SCALE_RATIO,
                (value * 100).toLong()
            ) ?: false
        } else {
            false
        }
    }

    /**
     * Maps recorder events onto the reorder callback: progress as 1 with the time, the file path
     * as 2 with the last recorded time, and an error as 3 without its code or text. With no
     * channel nothing is registered, and prepareChannel does not attach it to a new channel.
     */
    override fun setOnPOLARISReorderListener(listener: POLARISMediaPlayer.OnPOLARISReorderListener) {
        val listenerWrapper = OnPOLARISReorderListenerWrapper(listener)
        rtcChannel?.setOnMp4ReorderListener(object : OnRTCMp4RecorderListener {
            override fun onRecordError(errorCode: Int, errorString: String) {
                listenerWrapper.onPOLARISReorderCallback(
                    this@IoTRtcPlayer,
                    3,
                    0,
                    ""
                );
            }

            override fun onRecordFilePath(filePath: String) {
                listenerWrapper.onPOLARISReorderCallback(
                    this@IoTRtcPlayer,
                    2,
                    recordTime,
                    filePath
                )
            }

            override fun onRecordProgress(recordTime: Int, completed: Int) {
                // Stored so that onRecordFilePath can report the final duration.
                this@IoTRtcPlayer.recordTime = recordTime
                listenerWrapper.onPOLARISReorderCallback(
                    this@IoTRtcPlayer,
                    1,
                    recordTime,
                    ""
                );
            }

        })
    }

    /**
     * Requires a stream name from the channel. Without a seek param the speed is forced to 1. The
     * speed is sent to the device through VodCtrl with KeyOnly "0", then the base class records
     * the same value. Example: rate 2 during a seek sends Speed 2, while live it sends Speed 1.
     */
    override fun setPlaybackRate(rate: Float): Boolean {
        var fSpeed: Float = rate
        if (rtcChannel?.getPlayStreamName() == null) {
            return false
        }
        if (mSeekParam == null) {
            fSpeed = 1f
        }
        if (rtcParam != null) {
            mPlayerDataSource.getSignalingProtocol().invokeThingService(
                rtcParam!!.productKey,
                rtcParam!!.deviceName,
                rtcParam!!.lensId,
                ThingInvokeServiceType.VodCtrl.identifier,
                mapOf(
                    "Speed" to fSpeed,
                    "KeyOnly" to "0",
                    "Stream" to rtcChannel!!.getPlayStreamName()
                ),
                null
            )
        }
        return super.setPlaybackRate(fSpeed)
    }

    /**
     * Uses the same percent encoding as getScaleRation, and returns false before prepare.
     */
    override fun setScaleRation(ratio: Float): Boolean {
        return if (isPrepared) {
            rtcChannel?.setOption(
                POLARISOption.POLARIS_RENDER_SCALE_RATIO,
                (ratio * 100).toLong()
            ) ?: false
        } else {
            IoTLogger.w(
                TAG, "${playerTag()} setPlayerScale failed, player is not prepared, state = [${
                    playState
                }]"
            )
            false
        }
    }

    /**
     * An invalid surface is ignored entirely, while null is passed on. The value is stored even
     * without a channel, so the PREPARED branch can bind it later.
     */
    override fun setSurf(sf: Surface?) {
        IoTLogger.d(TAG, "${playerTag()} setSurf $sf")
        if (sf != null && !sf.isValid) {
            return
        }
        if (rtcChannel != null) {
            rtcChannel!!.setupRemoteVideo(sf)
        }
        surface = sf
    }

    /**
     * A holder whose surface is missing or invalid is ignored. Otherwise it replaces any stored
     * Surface, which is cleared so that PREPARED binds the holder.
     */
    override fun setSurfHolder(sh: SurfaceHolder?) {
        IoTLogger.d(TAG, "${playerTag()} setSurfHolder $sh")
        if (sh != null) {
            val holderSurface: Surface? = sh.surface
            if (holderSurface == null || !holderSurface.isValid) {
                return
            }
        }
        if (rtcChannel != null) {
            rtcChannel!!.setupRemoteVideo(sh?.surface)
        }
        surfaceHolder = sh
        surface = null
    }

    override fun setUp() {}

    override fun setVideoRotation(rotation: Int) {
        // Rotations rejected by isValidRotation are dropped without notice.
        if (!isValidRotation(rotation)) {
            return
        }
        rtcChannel?.setRotate(rotation)
    }

    /**
     * Unmuting is blocked under external rendering and for a multi-lens player with a lens id
     * above 0, while muting always passes. The channel only receives mute or unmute; the level
     * itself goes to the base class.
     */
    override fun setVolume(volume: Float) {
        if (rtcParam?.externalRenderer == true && volume != 0f) {
            return
        }
        IoTLogger.d(TAG, "${playerTag()} setVolume volume=$volume mIoTRtcChannel=${rtcChannel}")
        val lensId = mPlayerDataSource.getLensId()?.toInt() ?: 0
        val param = playerParam
        if (param?.isPlayMultiLens == true && lensId > 0 && volume != 0f) {
            return
        }
        rtcChannel?.setMuteRemoteAudio((volume == 0f))
        super.setVolume(volume)
    }

    /**
     * Resumes a paused playback on the device through ResumeVod when supported, setting PLAYING
     * without a notification. Otherwise startRtc starts or rebuilds the channels.
     */
    override fun start() {
        if (mPlayerDataSource.isSupportPauseVod() && mSeekParam != null && isPaused) {
            playState = IoTPlayerStateEnum.PLAYING
            if (rtcParam != null) {
                mPlayerDataSource.getSignalingProtocol().invokeThingService(
                    rtcParam!!.productKey,
                    rtcParam!!.deviceName,
                    rtcParam!!.lensId,
                    ThingInvokeServiceType.ResumeVod.identifier,
                    mapOf("Stream" to rtcChannel!!.getPlayStreamName()),
                    null
                )
            }
        } else {
            startRtc()
        }
    }

    /**
     * Without a seek param this starts live play and then returns 0; with one it delegates to
     * seekTo.
     */
    override fun startRtc(): Int {
        IoTLogger.d(
            TAG,
            "${playerTag()} startRtc beginTime=${mSeekParam?.beginTime.toString()}"
        )
        if (mSeekParam == null) {
            isSeekSdLastTime = false
            if (rtcChannel != null) {
                // A live channel (streamChannelMode 0) is kept and restarted; a channel left from
                // playback, or one with no rtcParam, is released first.
                if (rtcParam == null || rtcParam!!.streamChannelMode != 0) {
                    val channel: IoTRtcPlayerChannel? = rtcChannel
                    rtcChannel = null
                    channel?.releaseRtc()
                    stopP2pChannel()
                    stopCmsChannel()
                }
            }
            prepareChannel(0)

            p2pChannel?.startRtc()
            cmsChannel?.startRtc()
            rtcChannel?.startRtc()
        } else {
            seekTo(mSeekParam!!)
        }
        return 0
    }

    fun seekTo(seekParam: IoTPlayerSeekParam?) {
        seekRtc(seekParam)
    }

    /**
     * Unregisters the network callback, drops all pending handler messages, releases the channels
     * and reports STOPPED even if nothing was playing. rtcParam and hasReportedP2PLimit are kept.
     */
    override fun stop() {
        if (connectivityManager != null && networkCallback != null) {
            connectivityManager?.unregisterNetworkCallback(networkCallback!!)
        }
        connectivityManager = null
        networkCallback = null
        handler.removeCallbacksAndMessages(null)
        if (rtcChannel != null) {
            IoTLogger.d(TAG, "${playerTag()} stop $rtcChannel $this")
            val channel: IoTRtcPlayerChannel? = rtcChannel
            rtcChannel = null
            channel?.releaseRtc()
            stopP2pChannel()
            stopCmsChannel()
        } else {
            IoTLogger.d(TAG, "${playerTag()} stop null")
        }
        playState = IoTPlayerStateEnum.STOPPED
        notifyPlayState(IoTPlayerStateEnum.STOPPED)
    }

    override fun viewTouchEvent(
        touchEventType: Int,
        touchPointStart: PointF,
        touchPointEnd: PointF
    ) {
        if (rtcChannel != null) {
            // Type 3 is handled as a double tap at the start point, and any other type as a move
            // from the start point to the end point.
            if (touchEventType == 3) {
                rtcChannel!!.remoteViewByDoubleTap(touchPointStart.x, touchPointStart.y)
            } else {
                rtcChannel!!.remoteViewMoveTouch(
                    touchPointStart.x,
                    touchPointStart.y,
                    touchPointEnd.x,
                    touchPointEnd.y
                )
            }
        }
    }

    override fun viewTouchPinch(fZoomRate: Float, midPoint: PointF) {
        rtcChannel?.remoteViewPinchTouch(fZoomRate, midPoint.x, midPoint.y)
    }

    /**
     * Bound to the looper of the creating thread, or to the main looper when that thread has none.
     * Message 2 is the live play limit scheduled from a CMS play-mode trace, and message 3 is the
     * P2P timeout scheduled by applyPlayStrategy.
     */
    private val handler = object : Handler(Looper.myLooper() ?: Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                2 -> {
                    // COMPLETED is notified, but playState is not changed here.
                    notifyPlayStateChanged(IoTPlayerStateEnum.COMPLETED, 1000012)
                }

                3 -> { // p2p超时
                    IoTLogger.d(TAG, "${playerTag()} p2p play failed timeout")
                    p2pChannel?.connectStatus = FAILED
                    // ERROR is notified with 1000003, one of the codes onStateChanged treats as a
                    // P2P error, but playState is left unchanged.
                    notifyPlayStateChanged(IoTPlayerStateEnum.ERROR, 1000003)
                }

                else -> {}
            }
        }
    }
}
