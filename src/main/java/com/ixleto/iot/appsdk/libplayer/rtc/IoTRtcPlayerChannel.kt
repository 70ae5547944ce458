/*
 * Wraps a native RTC stream channel as a low-latency player. It builds a fresh channel config from
 * IoTRtcPlayerParam in startRtc or seekRtc, and it registers itself as the module's callback
 * context. It turns the module's callbacks (status codes, channel mode, media frames, recording,
 * snapshots) into state notifications and listener calls, and it hands outgoing signaling to
 * IoTRtcPlayerDelegate together with the current config. preparedPlayer must run before status
 * codes take effect, because OnStatus drops every code while no state listener is set. Playback
 * state shared between callbacks lives in curChannel, isRtcSuccess, utcPosition and
 * utcTrackingEnabled.
 */
package com.ixleto.iot.appsdk.libplayer.rtc

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libplayer.IoTPlayerSeekParam
import com.ixleto.iot.appsdk.libplayer.constants.IoTRtcConstants
import com.ixleto.iot.appsdk.libplayer.constants.PlayerConfigConstants
import com.ixleto.iot.appsdk.libplayer.enums.ChannelModeEnum
import com.ixleto.iot.appsdk.libplayer.hook.AudioEncodedTypeEnum
import com.ixleto.iot.appsdk.libplayer.hook.IScreenshotListener
import com.ixleto.iot.appsdk.libplayer.hook.OnCustomDataListener
import com.ixleto.iot.appsdk.libplayer.hook.OnDianYunDataListener
import com.ixleto.iot.appsdk.libplayer.hook.OnEncodedDataListener
import com.ixleto.iot.appsdk.libplayer.hook.OnRTCMp4RecorderListener
import com.ixleto.iot.appsdk.libplayer.hook.OnRtcPlayerStateListener
import com.ixleto.iot.appsdk.libplayer.hook.OnVideoSizeChangeListener
import com.ixleto.iot.appsdk.libplayer.hook.OnYUVDataListener
import com.ixleto.iot.appsdk.libplayer.hook.VideoEncodedTypeEnum
import com.ixleto.iot.appsdk.libsignaling.signaling.AbstractSignalingProtocol
import org.webrtc.rtcx.polarisrtcsdk.MsgTraceData
import org.webrtc.rtcx.polarisrtcsdk.POLARISRtcChanModule
import org.webrtc.rtcx.polarisrtcsdk.POLARISRtcConfigOfStrmChn

/**
 * 功能描述：低延时视频播放器（对接的底层是RTC SDK）
 */
class IoTRtcPlayerChannel(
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
    p2pHandle: Long,
    cmsHandle: Long,
    mid: String?,
    disableP2pMute: Boolean = false
) : POLARISRtcChanModule(context.applicationContext, receiveVideo, receiveAudio, sendVideo, sendAudio, width, height, fps, videoMaxBitrate, strategy, "", p2pHandle, cmsHandle, mid, disableP2pMute), POLARISRtcChanModule.POLARISChanCtxRtc {

    companion object {
        private const val TAG = "IoTRtcPlayerChannel"
    }

    /**
     * Joins device name, lens id, stream channel id and this instance's identity string; any
     * missing part prints as "null".
     */
    private fun buildLogTag(): String {
        return playerParam?.deviceName.toString() + "_" + playerParam?.lensId.toString() + "_" + playerParam?.streamChannelId.toString() + " $this "
    }

    /**
     * Drops the notification silently when no listener has been given through preparedPlayer yet.
     */
    private fun notifyStateChanged(state: IoTRtcConstants, extra: Int) {
        playerStateListener?.onStateChanged(state, extra)
    }

    private var playerStateListener: OnRtcPlayerStateListener? = null
    private var playerDelegate: IoTRtcPlayerDelegate? = null
    /**
     * Replaced by a new object on every startRtc or seekRtc and passed to the delegate with each
     * outgoing signaling message, so signaling always carries the latest config.
     */
    private var channelConfig: POLARISRtcConfigOfStrmChn? = null
    private var seekParam: IoTPlayerSeekParam? = null
    private var mp4RecorderListener: OnRTCMp4RecorderListener? = null
    private var screenshotListener: IScreenshotListener? = null
    private var videoSizeChangeListener: OnVideoSizeChangeListener? = null
    /**
     * Public frame listeners; releaseRtc clears the YUV, DianYun and encoded listeners but leaves
     * onCustomDataListener set.
     */
    var onYUVDataListener: OnYUVDataListener? = null
    var onCustomDataListener: OnCustomDataListener? = null
    var onDianYunDataListener: OnDianYunDataListener? = null
    var onEncodedDataListener: OnEncodedDataListener? = null

    /**
     * Set true by status -10 and status 0 and set false by status -2.
     */
    var isRtcConnected = false
        private set
    /**
     * Only the status 0 branch of OnStatus sets this true; while it stays false, the first DianYun
     * or encoded video frame produces a status 0 call.
     */
    var isRtcSuccess: Boolean = false
        private set
    var curChannel: String? = null
        private set
    /**
     * Updated from OnPlayCurrentUTC while tracking is on, and reset by seekRtc to the new config's
     * startTime.
     */
    var utcPosition: Long = 0L
        private set
    /**
     * While false, OnPlayCurrentUTC ignores reported positions; seekRtc can turn it off and status
     * 0 turns it back on.
     */
    private var utcTrackingEnabled: Boolean = true
    /**
     * When true, the delegate is treated as a P2P channel, and releaseRtc mutes remote audio
     * before tearing down (except in push mode).
     */
    var isReuseP2PChannel: Boolean = false

    /**
     * True when either send flag equals 1; in that case a status 0 with empty info is not treated
     * as playing.
     */
    private val sendEnabled: Boolean = (sendVideo == 1) || (sendAudio == 1)


    /**
     * One-shot guard, so the first DianYun packet produces a status 0 only once per instance.
     */
    private var dianyunStarted: Boolean = false
    private var videoStarted: Boolean = false
    private val playerParam: IoTRtcPlayerParam? = param

    /**
     * Registers this object as the base module's callback context, then creates the delegate that
     * carries this channel's outgoing signaling.
     */
    init {
        setContext(this)
        playerDelegate = IoTRtcPlayerDelegate(param!!, signalingProtocol)
    }

    override fun OnChangeResolution(statsType: Int, width: Int, height: Int) {
        IoTLogger.i(TAG, buildLogTag() + " OnChangeResolution, type = " + statsType + ", width = " + width + ", height = " + height)
        // Only play-video statistics reach the size listener; other stats types are logged and
        // dropped.
        if (statsType == POLARISRtcChanModule.POLARIS_STATS_TYPE.POLARIS_STATS_PLAY_VIDEO.ordinal) {
            videoSizeChangeListener?.onVideoSizeChange(width, height)
        }
    }

    override fun OnChannelCurrent(channel: String) {
        IoTLogger.d(TAG, buildLogTag() + " OnChannelCurrent=" + channel)
        // Matching ignores case, and an unknown label falls back to NONE, so curChannel holds the
        // enum's label rather than the raw string.
        val mode: ChannelModeEnum = ChannelModeEnum.entries.find {
            it.label.equals(channel, true)
        } ?: ChannelModeEnum.NONE
        this.curChannel = mode.label
        notifyStateChanged(IoTRtcConstants.TRACE_PLAY_MODE, mode.value)
    }

    override fun OnCustomData(data: ByteArray, size: Int) {
        if (PlayerConfigConstants.ENABLE_RTC_PLAYER_LOG) {
            IoTLogger.w(TAG, buildLogTag() + " OnCustomData size=" + size)
        }
        // The encoded-data listener takes precedence over the custom-data listener
        val encodedListener = onEncodedDataListener
        if (encodedListener != null) {
            encodedListener.onCustomData(data, size)
            return
        }
        this.onCustomDataListener?.onCustomData(data, size)
    }

    override fun OnDianyunData(data: ByteArray?, size: Int) {
        // The first DianYun packet before playback has succeeded forces P2P mode and produces a
        // status 0, so PLAY_STATE_PLAYING fires with the P2P mode value.
        if (!dianyunStarted && !isRtcSuccess) {
            dianyunStarted = true
            OnChannelCurrent(ChannelModeEnum.P2P.label)
            OnStatus(0, curChannel ?: "")
        }
        if (PlayerConfigConstants.ENABLE_RTC_PLAYER_LOG) {
            IoTLogger.d(TAG, buildLogTag() + " OnDianyunData size=" + size)
        }
        // A null buffer is dropped, but the start trigger above has already run.
        if (data != null) this.onDianYunDataListener?.onDianYunData(data, size)
    }

    override fun OnEncodedAudioData(codecType: Int, sampleRate: Int, channelNum: Int, timestamp: Long, data: ByteArray, size: Int) {
        // Codec ids are matched against AudioEncodedTypeEnum.type; an unmatched id drops the
        // frame.
        val audioEncodedType: AudioEncodedTypeEnum? = AudioEncodedTypeEnum.entries.find { it.type == codecType }
        if (audioEncodedType == null) {
            if (PlayerConfigConstants.ENABLE_RTC_PLAYER_LOG) {
                IoTLogger.w(TAG, buildLogTag() + " OnEncodedAudioData unknown type=" + codecType)
            }
            return
        }
        if (PlayerConfigConstants.ENABLE_RTC_PLAYER_LOG) {
            IoTLogger.d(
                TAG,
                buildLogTag() + " OnEncodedAudioData " + audioEncodedType + " sampleRate=" + sampleRate + " channelNum=" + channelNum + " timestamp=" + timestamp + " size=" + size
            )
        }
        this.onEncodedDataListener?.onAudioEncodedData(audioEncodedType, sampleRate, channelNum, timestamp, data, size)
    }

    override fun OnEncodedVideoData(codecType: Int, timestamp: Long, utcTime: Long, data: ByteArray, size: Int) {
        // The synthetic status 0 fires before the codec check, so a frame with an unknown codec
        // still counts as playback start; curChannel is whatever OnChannelCurrent last set, or
        // empty if it has not run.
        if (!videoStarted && !isRtcSuccess) {
            videoStarted = true
            OnStatus(0, curChannel ?: "")
        }
        val videoEncodedType: VideoEncodedTypeEnum? = VideoEncodedTypeEnum.entries.find { it.type == codecType }
        if (videoEncodedType == null) {
            if (PlayerConfigConstants.ENABLE_RTC_PLAYER_LOG) {
                IoTLogger.w(TAG, buildLogTag() + " OnEncodedVideoData unknown type=" + codecType)
            }
            return
        }
        if (PlayerConfigConstants.ENABLE_RTC_PLAYER_LOG) {
            IoTLogger.d(TAG, buildLogTag() + " OnEncodedVideoData size=" + size + " timestamp=" + timestamp + " utcTime=" + utcTime)
        }
        this.onEncodedDataListener?.onVideoEncodedData(videoEncodedType, timestamp, utcTime, data, size)
    }

    override fun OnIceCandidate(candidate: String) {
        IoTLogger.d(TAG, buildLogTag() + " OnIceCandidate $candidate")
    }

    override fun OnLocalSdpReady(channelType: String, sdpLocal: String) {
    }

    override fun OnPathOfRecordedFile(filePath: String) {
        IoTLogger.d(TAG, buildLogTag() + " OnRecordFilePath : filePath = [" + filePath + "]")
        this.mp4RecorderListener?.onRecordFilePath(filePath)
    }

    override fun OnPlayCurrentUTC(utcPosition: Long) {
        if (PlayerConfigConstants.ENABLE_RTC_PLAYER_LOG) {
            // The gap between the new and the stored position decides the log level: for example
            // old 1000 and new 1150 give delta 150, which is above 100 and so is logged at info
            // level.
            val distance: Long = utcPosition - this.utcPosition
            val builder = StringBuilder()
            builder.append(buildLogTag())
            builder.append(" mode=")
            builder.append(channelConfig?.streamType)
            builder.append(" ")
            builder.append(utcTrackingEnabled)
            builder.append(" OnPlayCurrentUTC : ")
            builder.append(utcPosition)
            builder.append(" old=")
            builder.append(this.utcPosition)
            builder.append(" delta=")
            builder.append(distance)
            if (distance > 100L) {
                IoTLogger.i(TAG, builder.toString())
            } else {
                IoTLogger.d(TAG, builder.toString())
            }
        }
        // The position is logged even when tracking is off, but it is only stored when tracking is
        // on.
        if (!utcTrackingEnabled) return
        this.utcPosition = utcPosition
    }

    override fun OnPlayDuration(duration: Int) {
        IoTLogger.v(TAG, buildLogTag() + " OnPlayDuration : " + duration)
    }

    override fun OnQosInfo(info: String) {
        IoTLogger.d(TAG, buildLogTag() + " OnQosInfo $info")
    }

    override fun OnRecordAudioDataCb(time: Int, size: Int, data: ByteArray) {
    }

    override fun OnRecordErrorCb(errCode: Int, errMsg: String) {
        IoTLogger.e(TAG, String.format(buildLogTag() + " OnRecordError : errorCode = [%s], errorString = [%s]", errCode, errMsg))
        this.mp4RecorderListener?.onRecordError(errCode, errMsg)
    }

    override fun OnRecordProgressCb(time: Int, totalTime: Int) {
        IoTLogger.d(TAG, String.format(buildLogTag() + "  OnRecordProgress : recordTime = [%s], completed = [%s]", time, totalTime))
        this.mp4RecorderListener?.onRecordProgress(time, totalTime)
    }

    override fun OnSignallingOutCb(msgKey: String, msgType: Int, msg: String, jsonSzHeader: String) {
        // Only the type, body and current channelConfig go to the delegate; msgKey and
        // jsonSzHeader are not used.
        this.playerDelegate?.sendMessage(msgType, msg, channelConfig)
    }

    override fun OnSnapshotTaken(image: Bitmap?) {
        IoTLogger.d(TAG, buildLogTag() + "  OnSnapshotTaken : " + image)
        this.screenshotListener?.onScreenshotFrame(image)
    }

    override fun OnStatus(code: Int, info: String) {
        IoTLogger.i(TAG, String.format(buildLogTag() + "  onStatus: code = [%s], msg = [%s]", code, info))
        // With no listener, this returns before any branch runs, so isRtcConnected and
        // isRtcSuccess are not updated either.
        if (this.playerStateListener == null) {
            return
        }
        when (code) {
            -10 -> {
                this.isRtcConnected = true
                val mode: ChannelModeEnum? = ChannelModeEnum.entries.find { it.label.equals(info, true) }
                notifyStateChanged(
                    IoTRtcConstants.PLAYER_CONNECT_SUCCESS,
                    mode?.value ?: ChannelModeEnum.NONE.value
                )
                IoTLogger.i(TAG, buildLogTag() + "  onStatus: curChannel = " + info)
            }

            1 -> {
                notifyStateChanged(IoTRtcConstants.PLAY_STATE_BUFFERING_START, code)
            }

            2 -> {
                notifyStateChanged(IoTRtcConstants.PLAY_STATE_BUFFERING_END, code)
            }

            0 -> {
                // Tracking is re-enabled before the early return below, so a suppressed status 0
                // still resumes UTC updates.
                this.utcTrackingEnabled = true
                // When sending is enabled, a status 0 with empty info is ignored and isRtcSuccess
                // stays false.
                if (sendEnabled && TextUtils.isEmpty(info)) return
                // The mode is taken from curChannel, not from info, so it reflects the last
                // OnChannelCurrent.
                val mode: ChannelModeEnum? = ChannelModeEnum.entries.find { it.label.equals(curChannel, true) }
                this.isRtcSuccess = true
                this.isRtcConnected = true
                notifyStateChanged(IoTRtcConstants.PLAY_STATE_PLAYING, mode?.value ?: ChannelModeEnum.NONE.value)
            }

            -2 -> {
                // The extra error code depends on the mode named in info: P2P gives 1000001 and
                // any other or unknown mode gives 100000.
                val mode = ChannelModeEnum.entries.find { it.label.equals(info, true) }
                    ?: ChannelModeEnum.NONE
                this.isRtcConnected = false
                notifyStateChanged(
                    IoTRtcConstants.PLAY_STATE_ERROR,
                    if (mode == ChannelModeEnum.P2P) {
                        1000001
                    } else {
                        100000
                    }
                )
            }

            else -> {
                // Codes other than -10, 0, 1, 2 and -2 are only logged.
                return
            }
        }
    }

    override fun OnTraceId(): String? {
        // Gives the module an empty trace id.
        return ""
    }

    override fun OnTracePointMsg(tracePointData: MsgTraceData) {
    }

    override fun OnUpdateBitrate(statsType: Int, bitrate: Int) {
        if (PlayerConfigConstants.ENABLE_RTC_PLAYER_LOG) {
            IoTLogger.d(TAG, buildLogTag() + " OnUpdateBitrate statsType=" + statsType + " bitrate=" + bitrate)
        }
    }

    override fun OnUpdateFrameRate(statsType: Int, frameRate: Double) {
        if (PlayerConfigConstants.ENABLE_RTC_PLAYER_LOG) {
            IoTLogger.d(TAG, buildLogTag() + " OnUpdateFrameRate statsType=" + statsType + " frameRate=" + frameRate)
        }
    }

    override fun OnYUVData(ydata: ByteArray, udata: ByteArray, vdata: ByteArray, width: Int, height: Int) {
        if (PlayerConfigConstants.ENABLE_RTC_PLAYER_LOG) {
            IoTLogger.d(TAG, buildLogTag() + " OnYUVData " + width + " " + height)
        }
        this.onYUVDataListener?.onYUVData(ydata, udata, vdata, width, height)
    }

    fun setVideoSizeChangeCallback(listener: OnVideoSizeChangeListener?) {
        this.videoSizeChangeListener = listener
    }

    fun preparedPlayer(stateListener: OnRtcPlayerStateListener?) {
        IoTLogger.d(TAG, buildLogTag() + " preparedPlayer")
        // The same listener is shared with the delegate, and PREPARED is sent with extra -1.
        this.playerStateListener = stateListener
        this.playerDelegate?.setPlayerStateCallback(playerStateListener)
        notifyStateChanged(IoTRtcConstants.PLAY_STATE_PREPARED, -1)
    }

    fun startRtc(): Int {
        // Clears the seek state here and in the delegate, so a live start does not inherit a
        // previous playback seek.
        this.seekParam = null
        // Counts as P2P when the channel is marked for reuse or the last reported mode equals the
        // P2P label, ignoring case.
        this.playerDelegate?.isP2PChannel = isReuseP2PChannel || ChannelModeEnum.P2P.label.equals(curChannel, true)
        this.playerDelegate?.isSdCardSeek = false
        this.playerDelegate?.seekParam = null

        channelConfig = POLARISRtcConfigOfStrmChn()
        channelConfig?.isDianyun = this.playerParam!!.isDianYun
        channelConfig?.externalRenderer = this.playerParam!!.externalRenderer
        // In push mode the device id is this phone's unique id instead of the target device name.
        channelConfig?.deviceId = if (playerParam!!.isPush) IoTCfgCenter.mobileUniqueId else this.playerParam!!.deviceName
        channelConfig?.channelId = this.playerParam!!.streamChannelId.toString()
        channelConfig?.stunUrl = this.playerParam!!.stunUrl
        channelConfig?.scaleType = this.playerParam!!.scaleType.ordinal
        channelConfig?.cmsReuse = this.playerParam!!.isSupportJoinLensStream
        channelConfig?.lensId = this.playerParam!!.lensId
        // seekParam was cleared above, so this is always 0 here; push mode then replaces it with 3
        // and zero audio and video tracks.
        channelConfig?.streamType = if (this.seekParam != null && this.seekParam!!.isPlaySDCard) 1 else 0
        if (this.playerParam!!.isPush) {
            channelConfig?.streamType = 3
            channelConfig?.audioTrackNum = 0
            channelConfig?.videoTrackNum = 0
        }

        start(channelConfig)

        IoTLogger.d(TAG, buildLogTag() + " startRtc streamChannelMode=" + channelConfig?.streamType)
        // Returns -1 whatever start reports.
        return -1
    }

    fun seekRtc(seekParam: IoTPlayerSeekParam?, isReuse: Boolean) {
        // Tracking is turned off only for a reuse seek while no position has been recorded yet:
        // isReuse true and utcPosition 0 give false, and every other combination gives true.
        val containsUtcZero: Boolean = (this.utcPosition == 0L)
        this.utcTrackingEnabled = !containsUtcZero || !isReuse

        IoTLogger.d(TAG, buildLogTag() + " 执行回放：isReuse：" + isReuse)
        this.seekParam = seekParam
        channelConfig = POLARISRtcConfigOfStrmChn().also {
            // Speed is set to 1.0 only when streamChannelMode is 1; otherwise the config default
            // is kept.
            if (playerParam!!.streamChannelMode == 1) {
                it.speed = 1.0f
            }
            it.isDianyun = this.playerParam!!.isDianYun
            it.externalRenderer = this.playerParam!!.externalRenderer
            // Unlike startRtc, the device name is used here even in push mode.
            it.deviceId = this.playerParam!!.deviceName
            it.channelId = this.playerParam!!.streamChannelId.toString()
            it.cmsReuse = this.playerParam!!.isSupportJoinLensStream
            it.lensId = this.playerParam!!.lensId
            it.stunUrl = this.playerParam!!.stunUrl
            it.scaleType = this.playerParam!!.scaleType.ordinal
            // SD card playback uses stream type 1 and any other playback uses 0.
            it.streamType = if (seekParam != null && seekParam.isPlaySDCard) 1 else 0
        }
        seekParam?.let {
            // A beginTime of 0 leaves startTime and endTime at the config defaults.
            if (it.beginTime == 0L) {
                return@let
            }
            channelConfig!!.startTime = it.beginTime
            channelConfig!!.endTime = it.endTime
            // An empty range is widened by 30*60*1000 = 1,800,000: for example begin and end both
            // 5,000,000 give endTime 6,800,000.
            if (channelConfig!!.startTime == channelConfig!!.endTime) {
                channelConfig!!.endTime = channelConfig!!.startTime + 30 * 60 * 1000
            }
        }

        this.playerDelegate?.let {
            it.isP2PChannel = isReuseP2PChannel || ChannelModeEnum.P2P.label.equals(curChannel, true)
            it.isSdCardSeek = isReuse
            it.seekParam = seekParam
        }
        IoTLogger.d(
            TAG,
            buildLogTag() + " seekRtc：streamChannelMode=" + channelConfig?.streamType + " startTime=" + channelConfig?.startTime + "  endTime=" + channelConfig?.endTime
        )
        // A reuse seek mutes remote audio and seeks the existing channel; otherwise a new session
        // is started with the playback config.
        if (isReuse) {
            setMuteRemoteAudio(true)
            seek(channelConfig)
        } else {
            start(channelConfig)
        }
        // Set after the seek or start call, so position callbacks from the old stream are replaced
        // by the requested start time.
        this.utcPosition = channelConfig!!.startTime
    }

    fun setMuteRemoteAudio(mute: Boolean) {
        IoTLogger.d(TAG, buildLogTag() + " setMuteRemoteAudio:" + mute + " " + this)
        // Maps the flag to the module's integer form: 1 mutes, 0 unmutes.
        muteRemoteAudioStream(if (mute) 1 else 0)
    }

    fun pauseRtc() {
        IoTLogger.d(TAG, buildLogTag() + " pauseRtc")
        // Stops the channel but keeps the module and delegate, so startRtc or seekRtc can be
        // called again.
        stop()
    }

    /**
     * Tears down in a fixed order: clear frame listeners, mute if the P2P channel is reused,
     * detach remote video, stop, release the module, then release and drop the delegate;
     * afterwards outgoing signaling is no longer sent and getPlayStreamName returns an empty
     * string.
     */
    fun releaseRtc() {
        IoTLogger.d(TAG, buildLogTag() + " release Rtc")
        this.onEncodedDataListener = null
        this.onYUVDataListener = null
        this.onDianYunDataListener = null

        if (playerParam == null || !playerParam.isPush) {
            if (isReuseP2PChannel) {
                setMuteRemoteAudio(true)
            }
        }

        setupRemoteVideo(null)
        stop()
        release()
        playerDelegate?.release()
        playerDelegate = null

        IoTLogger.d(TAG, buildLogTag() + " release通道结束")
    }

    override fun stop(): Int {
        IoTLogger.d(TAG, buildLogTag() + "  stop")
        return super.stop()
    }

    fun captureFrame(bWithTimeMarker: Boolean, listener: IScreenshotListener?) {
        // The listener is stored before the request so OnSnapshotTaken can deliver the frame; a
        // later call replaces it, so only the newest listener receives a result.
        this.screenshotListener = listener
        takeSnapshot(bWithTimeMarker)
    }

    fun recordStart(filePath: String, bWithWaterMark: Boolean): Boolean {
        // The watermark flag is passed as 1 or 0, and success means the module returned 0;
        // progress, errors and the file path arrive later through mp4RecorderListener.
        val ret = startRtcChnRecord(filePath, if (bWithWaterMark) 1 else 0)
        IoTLogger.d(TAG, buildLogTag() + " recordStart##result:" + ret)
        return ret == 0
    }

    fun recordStop(): Boolean {
        val ret = stopRtcChnRecord()
        IoTLogger.d(TAG, buildLogTag() + " recordStop##result:" + ret)
        return ret == 0
    }

    fun setOnMp4ReorderListener(listener: OnRTCMp4RecorderListener?) {
        this.mp4RecorderListener = listener
    }

    fun getPlayStreamName(): String {
        // Returns an empty string once the delegate has been released.
        return this.playerDelegate?.playStreamName ?: ""
    }

    interface RemoteSdpCallback {
        fun onSdpReceive(sdp: String?)
    }
}
