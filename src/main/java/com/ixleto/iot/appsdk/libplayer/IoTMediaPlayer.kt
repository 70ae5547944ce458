/*
 * Wraps the POLARIS native player as an abstract base for device stream players, keeping a
 * playback state in playState and reporting state changes and messages to an IIoTPlayerListener. A
 * caller constructs it, which sets PREPARING and tells the listener, then calls init, which runs
 * the subclass's setUp and then openSource to apply options from IoTPlayerParam and the data
 * source and hand over the URL. Native callbacks arrive in onPOLARISPlayerInfo, are queued onto
 * one shared thread and routed to the handle methods, which update playState and notify the
 * listener. Most query and control methods first check isPrepared, which depends on the
 * declaration order of IoTPlayerStateEnum. start and handlePrepared work together so that a start
 * requested during preparation runs once preparation ends.
 */
package com.ixleto.iot.appsdk.libplayer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.net.Uri
import android.text.TextUtils
import android.view.SurfaceHolder
import com.ixleto.MediaPlayer.POLARISMediaPlayer
import com.ixleto.MediaPlayer.POLARISOption
import com.ixleto.MediaPlayer.ParamLogoOsd
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.IoTSoLoader
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerMsgEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerStateEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerTraceEnum
import com.ixleto.iot.appsdk.libplayer.hook.IIoTPlayerListener
import com.ixleto.iot.appsdk.libplayer.hook.IScreenshotListener
import com.ixleto.iot.appsdk.libplayer.hook.OnPOLARISReorderListenerWrapper
import com.ixleto.iot.appsdk.libplayer.hook.ScreenshotListenerWrapper
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import java.io.IOException
import java.util.concurrent.Executors

/**
 * Passes the data source's log level to the base player. Subclasses must implement setUp, which
 * init calls before the source is opened.
 */
abstract class IoTMediaPlayer(
    context: Context,
    surfaceHolder: SurfaceHolder,
    isVideoHardwareDecode: Boolean,
    onFrameAvailableListener: SurfaceTexture.OnFrameAvailableListener,
    dataSource: IoTPlayerDataSource,
    playerListener: IIoTPlayerListener
) : POLARISMediaPlayer(dataSource.getPlayerLogLevel(), ""), IoTPlayerInterface,
    POLARISMediaPlayer.OnPOLARISPlayerInfoListener {

    companion object {
        private const val TAG = "IoTMediaPlayer"

        /**
         * Lives in the companion object, so every player instance of every subclass shares this
         * one thread. Callbacks from different players are therefore also handled one at a time,
         * in arrival order.
         */
        private val callbackDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

        /**
         * 加载播放器库
         */
        @JvmStatic
        fun loadPlayerLibraries() {
            IoTSoLoader.loadLibrary("polarisaudiotalk");
            POLARISMediaPlayer.loadLibraries()
            POLARISMediaPlayer.setLoggingCallback { level: Int, msg: String ->
                logWithLevel(
                    "mediaPlayerLog",
                    level,
                    msg
                )
            }
        }

        /**
         * Codes passed to handleError when a base-player call throws. The listener receives them
         * as the msg of the ERROR state, so they must not clash with native error codes.
         */
        const val MEDIA_ERROR_START: Int = 300001
        const val MEDIA_ERROR_STOP: Int = 300002
        const val MEDIA_ERROR_PAUSE: Int = 300003
        const val MEDIA_ERROR_SEEK: Int = 300004

        /**
         * Maps native levels 0 to 3 onto debug, info, warn and error, and drops any other level
         * without logging. For example, level 2 with msg "x" is logged as the warning "level=2
         * msg=x".
         */
        private fun logWithLevel(tag: String, level: Int, msg: String?) {
            val m = StringBuilder()
            m.append("level=").append(level).append(" msg=").append(msg)
            when(level) {

                0->{
                    IoTLogger.d(tag, m.toString())
                }
                1->{
                    IoTLogger.i(tag, m.toString())
                }
                2->{
                    IoTLogger.w(tag, m.toString())
                }
                3-> {
                    IoTLogger.e(tag, m.toString())
                }
                else->{

                }
            }
        }
    }

    val context: Context
    internal var playerListener: IIoTPlayerListener? = null
    var mPlayerDataSource: IoTPlayerDataSource
    var playerParam: IoTPlayerParam? = null
    internal var mSeekParam: IoTPlayerSeekParam? = null
    var surfaceHolder: SurfaceHolder?
    private var volume = 1.0f
    private var requestId: String? = null
    /**
     * Handed to enableHwDecoder in openSource, after the data source has been set.
     */
    private var videoHardwareDecode = true

    private var bufferingPercent = 0
    /**
     * Several checks compare enum ordinals (isPrepared against PREPARED, stop against STOPPING),
     * so reordering IoTPlayerStateEnum changes which states pass them.
     */
    var playState: IoTPlayerStateEnum = IoTPlayerStateEnum.STOPPED

    /**
     * Set only by setPlaybackRate while prepared, and reset to 1 by seekTo.
     */
    var playbackRate = 1f
        private set

    /**
     * The listener is assigned before notifyPlayState, so it hears PREPARING while the object is
     * still being constructed, before any subclass initialisation has run.
     */
    init {

        this.context = context
        this.playerListener = playerListener
        this.surfaceHolder = surfaceHolder
        this.mPlayerDataSource = dataSource
        videoHardwareDecode = isVideoHardwareDecode
        this.playState = IoTPlayerStateEnum.PREPARING

        notifyPlayState(this.playState)
        // The lens id picks the video track only when the data source supports joined lens streams
        // and actually has a lens id.
        if (dataSource.isSupportJoinLensStream()) {
            val lensId = dataSource.getLensId()
            if (lensId != null) {
                setVideoTrackIndex(lensId.toInt())
            }
        }
        setPrerecord(dataSource.preRecord())
    }

    /**
     * Builds the prefix used in every log line from the device name, the lens id (0 when absent)
     * and the stream channel id. For example, device "cam", no lens and channel 2 give "cam_0_2".
     */
    fun playerTag(): String {
        return mPlayerDataSource.getDeviceName() + "_" + (if (mPlayerDataSource.getLensId() != null) mPlayerDataSource.getLensId()!!.toInt() else 0) + "_" + mPlayerDataSource.getStreamChannelId()
    }

    /**
     *
     * @param context
     * @param source 媒体源
     * @param seekParam 时间配置
     * @param url 播放地址
     * @param param 播放配置
     */
    @Throws(IOException::class)
    internal fun openSource(
        context: Context,
        source: IoTPlayerDataSource,
        seekParam: IoTPlayerSeekParam?,
        url: String,
        param: IoTPlayerParam
    ) {
        // The player registers itself as the info listener before reset. Every option below is
        // applied after reset and before the data source is set.
        setOnPOLARISPlayerInfoListener(this)
        reset()

        // A value of 0 means no face parameter, so nothing is sent.
        if (param.faceOptionParam != 0) {
            native_polaris_setFaceParam(param.faceOptionParam)
        }
        if (param.preload) {
            setOption(
                83886240,
                1
            )
        }
        if (param.liveBufferDynamic) {
            setOption(
                83886243,
                1
            )
        }
        // Only a positive size is passed on. Zero or a negative size keeps the native default.
        if (param.liveBufferMaxSize > 0) {
            setOption(
                83886244,
                param.liveBufferMaxSize
            )
        }

        // The colour Int is widened with sign extension, so an opaque ARGB value such as
        // 0xFF000000 arrives as -16777216L.
        setOption(POLARISOption.POLARIS_RENDER_BACKGROUND_COLOR, param.playerViewBgColor.toLong())

        // Caching is switched on, and given its path and playback cache size, only when a cache
        // path is set and the source is not in AP mode.
        if (!TextUtils.isEmpty(param.videoCachePath) && !mPlayerDataSource.isApMode()) {
            this.setOption(
                83886248,
                1
            )
            this.setOption(
                83886249,
                1
            )
            native_polaris_setCacheParam(param.videoCachePath, param.playbackCacheSize)
        }
        val imgWatermarkParam: ParamLogoOsd? = param.imgWatermarkParam
        if (imgWatermarkParam != null) {
            setParamForLogoOsd(imgWatermarkParam)
        }
        setOption(
            285212746,
            mPlayerDataSource.getNoisyMode().toLong()
        )
        // A gain of 0 leaves the native volume multiplier untouched.
        if (mPlayerDataSource.getVoiceGain() != 0f) {
            setMultipleOfVolume(mPlayerDataSource.getVoiceGain())
        }
        // The timeline array holds a count of 1 followed by the begin and end times. For example,
        // begin 1000 and end 5000 give [1, 1000, 5000]. Without a seekParam, no timeline is set.
        if (seekParam != null) {
            val ringBufCount: Long = 1
            val recordTimelineData = longArrayOf(ringBufCount, seekParam.beginTime, seekParam.endTime)
            setRecordTimelineData(recordTimelineData)
        }

        // With no seekParam, both times are logged as null.
        IoTLogger.i(
            TAG,
            playerTag() + " playback beginTime is " + seekParam?.beginTime + ", " + seekParam?.endTime
        )
        // For IoTFilePlayer, content URIs are opened through a read-only descriptor, which is
        // closed right after it is handed over. If a null descriptor or any other exception
        // occurs, it is printed, and the state is set to ERROR.
        if (this is IoTFilePlayer && url.startsWith("content")) {
            val uri = Uri.parse(url)
            try {
                val parcelFileDescriptor = context.contentResolver.openFileDescriptor(uri, "r")
                parcelFileDescriptor!!.use { setPlayerDataSource(it) }
            } catch (e: Exception) {
                e.printStackTrace()
                playState = IoTPlayerStateEnum.ERROR
                notifyPlayState(playState)
            }
        } else {
            // Every URL that is not a content URI for a file player is passed as a string,
            // together with the source's headers.
            setPlayerDataSource(url, source.getHeaders())
        }
        // A null muted leaves the cached volume as it is. Only the cached field changes here;
        // nothing is sent to the native player in this method.
        param.muted?.let {
            volume = if (it) {
                0f
            } else {
                source.getVolumeVal()
            }
        }

        enableHwDecoder(videoHardwareDecode)
        // The request id is read from the data source on every open and passed to the native
        // player, so reopening picks up a new id if the source provides one.
        requestId = mPlayerDataSource.getReqId()
        IoTLogger.d(TAG, playerTag() + " getReqId, request id = " + requestId)
        setIdForRequest(requestId)
        // The watermark font path is set last, and only when one is given.
        if (!TextUtils.isEmpty(param.waterMarkFontPath)) {
            native_polaris_setFontPath(param.waterMarkFontPath)
        }
    }

    /**
     * Sets ERROR and forwards the native or MEDIA_ERROR code as the msg of the state change,
     * unlike notifyPlayState, which sends -1.
     */
    fun handleError(what: Int) {
        IoTLogger.e(TAG, playerTag() + " onError, error code=[" + what + "], player=[" + this + "]")
        playState = IoTPlayerStateEnum.ERROR
        notifyPlayStateChanged(playState, what)
    }

    /**
     * Buffering start and end are reported without changing playState. Rendering start is the only
     * info that moves the state to PLAYING, and it sends the render trace before the state change.
     */
    fun handleInfo(what: Int) {
        IoTLogger.i(TAG, playerTag() + " onInfo, info=[" + what + "], player=[" + this + "]")
        when (what) {
            POLARIS_PLAYER_INFO_BUFFERING_START -> {
                notifyPlayState(IoTPlayerStateEnum.BUFFERING_START)
            }

            POLARIS_PLAYER_INFO_BUFFERING_END -> {
                notifyPlayState(IoTPlayerStateEnum.BUFFERING_END)
            }

            POLARIS_PLAYER_INFO_RENDERING_START -> {
                playState = IoTPlayerStateEnum.PLAYING
                notifyTrace(IoTPlayerTraceEnum.MSG_TRACE_PLAYBACK_RENDER)
                notifyPlayState(playState)
            }

            else -> IoTLogger.i(TAG, playerTag() + " onInfo, info is info=" + what + ", player=" + this)
        }
    }

    // 获取屏幕截屏图像
    override fun screenshot(bWithTimeMarker: Boolean): Bitmap? {
        // Not being prepared is only logged; a snapshot is requested either way, with true as its
        // first argument.
        if (!this.isPrepared) {
            IoTLogger.w(
                TAG,
                playerTag() + " screenshot failed, player is not prepared, state=" + playState + ", player=" + this
            )
        }
        return super.getSnapShot(true, bWithTimeMarker)
    }

    /**
     * Sets COMPLETED, which the native player reports when playback reaches the end.
     */
    fun handleCompletion(mp: POLARISMediaPlayer) {
        IoTLogger.i(TAG, playerTag() + " onCompletion, player=" + mp)

        playState = IoTPlayerStateEnum.COMPLETED
        notifyPlayState(playState)
    }

    /**
     * PREPARING_TO_START means start was called while preparing, so that request is kept and
     * honoured here. All other cases end in plain PREPARED.
     */
    fun handlePrepared(mp: POLARISMediaPlayer) {
        IoTLogger.i(TAG, playerTag() + " onPrepared, player=[" + mp + "]")
        playState =
            if ((playState == IoTPlayerStateEnum.PREPARING_TO_START)) IoTPlayerStateEnum.PREPARED_TO_START else IoTPlayerStateEnum.PREPARED
        notifyPlayState(playState)
        IoTLogger.i(
            TAG,
            playerTag() + " onPrepared setSurface " + surfaceHolder + ", when onPrepared"
        )
        // Runs after playState has changed, so the isPrepared check inside setSurfHolder sees the
        // new state and can hand over a holder that was stored earlier.
        setSurfHolder(surfaceHolder)

        if (playState == IoTPlayerStateEnum.PREPARED_TO_START) {
            // 准备期间已请求播放
            start()
        }
    }

    /**
     * Sets STOPPED and notifies the listener before releasing the native player passed in by the
     * callback.
     */
    fun handleStopped(mp: POLARISMediaPlayer?) {
        IoTLogger.e(TAG, playerTag() + " onStopped, player=[" + mp + "]")

        playState = IoTPlayerStateEnum.STOPPED

        notifyPlayState(playState)

        mp?.release()
    }

    /**
     * The percentage is only stored and logged; the listener is not told.
     */
    fun handleBufferingUpdate(mp: POLARISMediaPlayer, percent: Int) {
        bufferingPercent = percent
        IoTLogger.e(
            TAG,
            playerTag() + " onBufferingUpdate, percent=[" + bufferingPercent + "], player=[" + mp + "]"
        )
    }

    fun handleVideoSizeChanged(mp: POLARISMediaPlayer, width: Int, height: Int) {
        IoTLogger.e(
            TAG,
            playerTag() + " onVideoSizeChanged, width=" + width + ", height=" + height + ", player=" + mp
        )
        // The listener gets this wrapper, not the native mp, together with the new size.
        if (playerListener != null) {
            playerListener?.onPlayerVideoSize(this, width, height)
        } else {
            IoTLogger.e(TAG, playerTag() + " onVideoSizeChanged, but mPlayerCtrl is null")
        }
    }

    // 获取屏幕截屏图像
    override fun screenshot(bWithTimeMarker: Boolean, listener: IScreenshotListener) {
        // Takes the synchronous snapshot and passes it straight to the wrapped listener, so the
        // callback runs on the caller's thread before this method returns.
        ScreenshotListenerWrapper(listener).onScreenshotFrame(screenshot(bWithTimeMarker))
    }

    /**
     * Routes native messages. Codes -0x1d and 400 become ERROR with what as the code, 28680 goes
     * to handlePlaybackNearEnd, and everything else is mapped by extra. For example, what 28676
     * with extra 259 gives onPlayMessage(MSG_VIDEO_CODEC_UNSUPPORTED, -1).
     */
    fun handleMessage2(mp: POLARISMediaPlayer, what: Int, extra: Int) {
        IoTLogger.i(
            TAG,
            playerTag() + " onMessage, messageInfo=" + what + ", extra=" + extra + ", player=" + mp
        )

        if (what == -0x1d || what == 400) {
            playState = IoTPlayerStateEnum.ERROR
            notifyPlayStateChanged(playState, what)
            return
        }
        if (what == 28680) {
            handlePlaybackNearEnd()
            return
        }

        var messageInfo = what
        var messageCode: IoTPlayerMsgEnum? = null
        // Any extra other than 259 and 83886190 leaves messageCode null, so the message is only
        // logged. Extra 259 with another what is likewise dropped.
        when (extra) {
            259 ->
                if (messageInfo == 28681 ||
                    messageInfo == 28676
                ) {
                    messageCode =
                        IoTPlayerMsgEnum.MSG_VIDEO_CODEC_UNSUPPORTED
                    messageInfo = -1
                }

            // 文件到底
            83886190 -> messageCode =
                IoTPlayerMsgEnum.MSG_REACHED_EDGE
        }
        if (messageCode != null) {
            onPlayMessage(messageCode, messageInfo)
        }
    }

    /**
     * Uses -1 as the code when a state change carries no error.
     */
    fun notifyPlayState(state: IoTPlayerStateEnum) {
        notifyPlayStateChanged(state, -1)
    }

    fun notifyPlayStateChanged(state: IoTPlayerStateEnum, msg: Int) {
        IoTLogger.i(
            TAG,
            playerTag() + " onPlayStateChanged, state=[" + state + "], code=[" + msg + "], player=[" + this + "]"
        )
        if (playerListener != null) {
            playerListener!!.onPlayStateChanged(state, msg)
        }
    }

    /**
     * Sends a trace as MSG_TRACE_PATH_ADD, with the trace enum's ordinal as extra. Reordering
     * IoTPlayerTraceEnum changes the numbers the listener receives.
     */
    fun notifyTrace(traceMsg: IoTPlayerTraceEnum) {
        if (playerListener != null) {
            playerListener!!.onPlayMessage(IoTPlayerMsgEnum.MSG_TRACE_PATH_ADD, traceMsg.ordinal)
        }
    }

    // 检查rotation是否合法
    fun isValidRotation(rotation: Int): Boolean {
        IoTLogger.i(TAG, playerTag() + " checkVideoRotation, rotation is " + rotation)

        val rotationList = listOf<Int>(0, 90, 180, 270)
        val rotationStatus = rotationList.contains(rotation)

        // rotation词条值不合法
        if (!rotationStatus) {
            IoTLogger.e(TAG, playerTag() + " rotation must in " + rotationList)
        }
        return rotationStatus
    }

    /**
     * Only logs; 28680 messages end here.
     */
    fun handlePlaybackNearEnd() {
        IoTLogger.i(TAG, playerTag() + " onPlaybackNearEnd")
    }

    /**
     * Reads the bitrate through a one-element out array. Before preparation it returns 0 without
     * asking the native player.
     */
    override fun getBitrate(): Long {
        if (isPrepared) {
            val bitrate = longArrayOf(0)
            super.getOption(-2147483628, bitrate)
            return bitrate[0]
        } else {
            IoTLogger.w(
                TAG,
                playerTag() + " getDownloadBitrate failed, player is not prepared, state=" + playState + ", player=" + this
            )
            return 0
        }
    }

    /**
     * 码率
     * @return
     */
    override fun getBitrateValue(): Long {
        // Always returns 0, whatever the player's state.
        return 0
    }

    override fun getCurrentPosition(): Int {
        return if ((isPrepared)) {
            super.getCurrentPosition()
        } else {
            0
        }
    }

    override fun getDuration(): Int {
        return if ((isPrepared)) {
            super.getDuration()
        } else {
            0
        }
    }

    /**
     * Single-value form of the base getOption. A 0 returned before preparation cannot be told
     * apart from a real 0 value.
     */
    override fun getOption(cfgIndex: Int): Long {
        if (isPrepared) {
            val param = longArrayOf(0)
            super.getOption(cfgIndex, param)
            return param[0]
        } else {
            IoTLogger.w(
                TAG,
                playerTag() + " getOption failed, player is not prepared, state=[" + playState + "], player=[" + this + "]"
            )
            return 0
        }
    }

    override fun getPlayFPS(): Long {
        if (isPrepared) {
            val frameRate = longArrayOf(0)
            super.getOption(-2147483627, frameRate)
            return frameRate[0]
        } else {
            IoTLogger.w(
                TAG,
                playerTag() + " getPlayFPS failed, player is not prepared, state=" + playState + ", player=" + this
            )
            return 0
        }
    }

    override fun getPlayMode(): String {
        return "http"
    }

    override fun getPlayStatus(): IoTPlayerStateEnum {
        return this.playState
    }


    /**
     * The native ratio is stored as a percentage, so a stored 150 comes back as 1.5. This calls
     * the base two-argument getOption, not the one-argument override above.
     */
    override fun getScaleRation(): Float {
        if (isPrepared) {
            val param = longArrayOf(0)
            getOption(POLARISOption.POLARIS_RENDER_SCALE_RATIO, param)
            return param[0].toFloat() / 100f
        } else {
            IoTLogger.w(
                TAG,
                playerTag() + " getScaleRation failed, player is not prepared, state = [" + playState + "]"
            )
        }
        return 0f
    }

    /**
     * Maps the native aspect code to width and height. 1 gives 4:3, 3 gives 100:221, and 2 or any
     * other code falls back to 16:9.
     */
    override fun getVideoAspectRatio(): IntArray {

        var videoAspectRatio = intArrayOf(16, 9)

        when (super.getAspectRatio()) {
            3 -> {
                videoAspectRatio[0] = 100
                videoAspectRatio[1] = 221
            }

            1 -> {
                videoAspectRatio[0] = 4
                videoAspectRatio[1] = 3
            }

            2 -> {
                videoAspectRatio[0] = 16
                videoAspectRatio[1] = 9
            }

            else -> {
                videoAspectRatio[0] = 16
                videoAspectRatio[1] = 9
            }
        }

        return videoAspectRatio
    }

    /**
     * Height and width are reported as 0 until the player is prepared.
     */
    override fun getVideoHeight(): Int {
        return if (isPrepared) {
            super.getVideoH()
        } else {
            0
        }
    }

    override fun getVideoWidth(): Int {
        return if (isPrepared) {
            super.getVideoW()
        } else {
            0
        }
    }

    override fun getVolume(): Float {
        IoTLogger.d(TAG, playerTag() + " getVolume=" + volume + " " + this)
        return volume
    }


    /**
     * setUp runs before openSource, so subclass setup is in place when options are applied. Any
     * exception from opening sets ERROR and notifies the listener instead of propagating.
     */
    open fun init(playUrl: String, seekParam: IoTPlayerSeekParam?, param: IoTPlayerParam) {
        this.mSeekParam = seekParam
        this.playerParam = param

        setUp()

        try {
            openSource(context, mPlayerDataSource, seekParam, playUrl, param)
        } catch (e: Exception) {
            e.printStackTrace()
            playState = IoTPlayerStateEnum.ERROR
            notifyPlayState(playState)
        }
    }

    val isPaused: Boolean
        get() {
            return playState == IoTPlayerStateEnum.PAUSED
        }

    val isPlaying: Boolean
        get() {
            return playState == IoTPlayerStateEnum.PLAYING
        }

    /**
     * Every state declared at or after PREPARED in IoTPlayerStateEnum counts as prepared.
     */
    val isPrepared: Boolean
        get() {
            return  playState.ordinal >= IoTPlayerStateEnum.PREPARED.ordinal
        }

    /**
     * POLARIS_MEDIA_MESSAGE passes both arguments, while info, buffering and error use only arg1;
     * objStr is never read.
     */
    override fun onPOLARISPlayerInfo(
        mp: POLARISMediaPlayer,
        what: Int,
        arg1: Int,
        arg2: Int,
        objStr: String
    ) {
        // The base player's callback is handed to a GlobalScope coroutine on a single shared
        // thread. Handlers therefore run off the calling thread, one at a time, in the order
        // they arrived.
        GlobalScope.launch(callbackDispatcher) {
            when (what) {

                POLARIS_MEDIA_INFO ->
                    handleInfo(arg1)

                POLARIS_MEDIA_MESSAGE ->
                    handleMessage2(mp, arg1, arg2)

                POLARIS_MEDIA_BUFFERING_UPDATE ->
                    handleBufferingUpdate(mp, arg1)

                POLARIS_MEDIA_VIDEO_SIZE_CHANGE ->
                    handleVideoSizeChanged(mp, arg1, arg2)

                POLARIS_MEDIA_PLAYBACK_COMPLETE ->
                    // 播放到头
                    handleCompletion(mp)

                POLARIS_MEDIA_PREPARED ->
                    // 加载成功
                    handlePrepared(mp)

                POLARIS_MEDIA_STOPPED ->
                    // 停止成功
                    handleStopped(mp)

                POLARIS_MEDIA_ERROR -> {
                    handleError(arg1)
                }

                else -> {}
            }
        }
    }

    /**
     * The listener gets the mapped enum code plus the extra value, which is -1 for an unsupported
     * codec.
     */
    fun onPlayMessage(code: IoTPlayerMsgEnum, extra: Int) {
        IoTLogger.i(
            TAG, playerTag() + " on pay Message, code=[" + code + "], extra=[" + extra +
                    "], player=[" + this + "]"
        )
        if (playerListener != null) {
            playerListener!!.onPlayMessage(code, extra)
        }
    }

    /**
     * Only a PLAYING player can pause. Any other state is logged and left unchanged, and a native
     * IllegalStateException becomes ERROR with MEDIA_ERROR_PAUSE.
     */
    override fun pause() {
        IoTLogger.d(TAG, playerTag() + " Pause player=[" + this + "]")
        if (isPlaying) {
            try {
                super.pause()
                playState = IoTPlayerStateEnum.PAUSED
                notifyPlayState(playState)
            } catch (e: IllegalStateException) {
                handleError(MEDIA_ERROR_PAUSE)
                IoTLogger.e(TAG, playerTag() + " pause player exception", e)
            }
        } else {
            IoTLogger.e(
                TAG,
                playerTag() + " Pause Player failed, current state=" + playState + ", player=this"
            )
        }
    }


    /**
     * Delegates to start, which is what moves a PAUSED player back to PLAYING.
     */
    override fun resume() {
        start()
    }

    /**
     * A negative position is clamped to 0, so -500 seeks to 0. The playback rate is reset to 1
     * before the native seek, even if that seek then throws.
     */
    override fun seekTo(seekPos: Int) {
        var pos = seekPos
        if (seekPos < 0) {
            pos = 0
        }
        IoTLogger.d(
            TAG,
            playerTag() + " seek player, current state=[" + playState + "], pos=" + pos + ", player=[" + this + "]"
        )

        if (isPrepared) {
            playbackRate = 1f
            try {
                super.seekTo(pos)
            } catch (e: IllegalStateException) {
                handleError(MEDIA_ERROR_SEEK)
                IoTLogger.e(TAG, playerTag() + " seekTo player exception", e)
            } catch (e: IllegalArgumentException) {
                handleError(MEDIA_ERROR_SEEK)
                IoTLogger.e(TAG, playerTag() + " seekTo player exception", e)
            }
        } else {
            IoTLogger.e(
                TAG,
                playerTag() + " Player seekTo failed, current state=" + playState + ", player=" + this
            )
        }
    }


    /**
     * The scale is sent as a percentage truncated by toLong, so 2.5 becomes 250 and 1.234 becomes
     * 123.
     */
    override fun setMaxScale(value: Float): Boolean {
        if (isPrepared) {
            return setOption(
                POLARISOption.POLARIS_RENDER_MAX_SCALE_RATIO,
                (100 * value).toLong()
            )
        } else {
            IoTLogger.w(
                TAG,
                playerTag() + " setMaxScale failed, player is not prepared, state = [" + playState + "]"
            )
            return false
        }
    }

    @Throws(IOException::class)
    override fun setOnPOLARISReorderListener(listener: POLARISMediaPlayer.OnPOLARISReorderListener) {
        // The caller's listener is wrapped before the base player sees it.
        super.setOnPOLARISReorderListener(OnPOLARISReorderListenerWrapper(listener))
    }

    /**
     * The rate is stored before the native call, whatever that call returns.
     */
    override fun setPlaybackRate(rate: Float): Boolean {
        IoTLogger.d(TAG, playerTag() + " setPlaybackRate, rate=" + rate + ", player=" + this)
        if (isPrepared) {
            playbackRate = rate
            return super.setPlayerSpeed(rate.toDouble())
        }

        IoTLogger.w(
            TAG,
            playerTag() + " setPlaybackRate failed, player is not prepared, current state=" + playState +
                    ", player=" + this
        )
        return false
    }

    fun setPlayerListener(playerListener: IIoTPlayerListener?) {
        this.playerListener = playerListener
    }


    override fun setScaleRation(ratio: Float): Boolean {
        if (isPrepared) {
            return setOption(
                POLARISOption.POLARIS_RENDER_SCALE_RATIO,
                (100 * ratio).toLong()
            )
        } else {
            IoTLogger.w(
                TAG,
                playerTag() + " setPlayerScale failed, player is not prepared, state = [" + playState + "]"
            )
            return false
        }
    }

    /**
     * A non-null holder whose surface is missing or invalid is ignored completely, and the stored
     * holder is not updated either. A null holder is always passed through.
     */
    override fun setSurfHolder(sh: SurfaceHolder?) {
        IoTLogger.i(TAG, playerTag() + " setSurfHolder " + sh)
        if (sh != null) {
            if (sh.surface == null ||
                !sh.surface.isValid()
            ) {
                return
            }
        }
        // 仅在已准备好时把surface交给播放器，清除时不受此限制
        if (sh == null || isPrepared) {
            super.setSurfHolder(sh)
        }
        this.surfaceHolder = sh
    }

    abstract fun setUp()

    /**
     * Sets a logo image on the video.
     *
     * @param path logo file path
     * @param rect logo coordinates
     */
    override fun setVideoLogo(path: String, rect: FloatArray) {
        IoTLogger.d(TAG, playerTag() + " set video logo, path is " + path)
        super.native_polaris_setVideoLogo(path, rect)
    }

    // 设置视频角度
    override fun setVideoRotation(rotation: Int) {
        // rotation词条值不合法
        if (!isValidRotation(rotation)) {
            return
        }
        setOption(
            POLARISOption.POLARIS_MEDIA_VIDEO_ROTATION_DEGREE,
            rotation.toLong()
        )
    }

    /**
     * Uses the same lens-to-channel rule as playerTag.
     */
    override fun setVolume(volume: Float) {
        IoTLogger.d(TAG, playerTag() + " start setVolume=" + volume + " " + this)
        val channelId =
            if (mPlayerDataSource.getLensId() != null) mPlayerDataSource.getLensId()!!.toInt() else 0
        // In multi-lens playback, a secondary lens (channel above 0) refuses any non-zero volume
        // and returns quietly, keeping the old cached value. For example, lens 1 with 0.5 is
        // ignored, while 0 is applied.
        if (playerParam != null
            && playerParam!!.isPlayMultiLens
            && channelId > 0 && volume != 0f
        ) {
            return
        }
        super.setVolumes(volume, volume)
        this.volume = volume
        IoTLogger.d(TAG, playerTag() + " end setVolume=" + volume + " " + this)
    }

    /**
     * Three paths. From PAUSED it starts and sets PLAYING without notifying the listener. During
     * PREPARING it only records the request for handlePrepared. Otherwise it starts, and PLAYING
     * arrives later through the rendering-start info.
     */
    override fun start() {
        IoTLogger.d(TAG, playerTag() + " start player, current state=" + playState + ", player=" + this)
        if (isPaused) {
            super.start()
            playState = IoTPlayerStateEnum.PLAYING
        } else if (playState == IoTPlayerStateEnum.PREPARING) {
            playState = IoTPlayerStateEnum.PREPARING_TO_START
        } else {
            try {
                super.start()
            } catch (e: IllegalStateException) {
                handleError(MEDIA_ERROR_START)
                IoTLogger.e(TAG, playerTag() + " start player exception e = %s", e)
            }
        }
    }

    /**
     * Acts only for states declared after STOPPING. It marks STOPPING first so a repeated call
     * does nothing, and detaches the surface before the native stop. STOPPED comes later through
     * handleStopped.
     */
    override fun stop() {
        IoTLogger.d(TAG, playerTag() + " stop, currentState=" + playState + ", player=" + this)
        if (playState.compareTo(IoTPlayerStateEnum.STOPPING) > 0) {
            playState = IoTPlayerStateEnum.STOPPING
            setSurfHolder(null)
            try {
                super.stop()
            } catch (e: IllegalStateException) {
                handleError(MEDIA_ERROR_STOP)

                IoTLogger.e(TAG, playerTag() + " stop player exception", e)
            }
        }
    }

    /**
     * Builds the same timeline layout as openSource, but raises the end time to at least the begin
     * time. For example, begin 2000 and end 1000 give [1, 2000, 2000].
     */
    fun switchPlayerDataSource(strURL: String?, seekParam: IoTPlayerSeekParam) {

        this.mSeekParam = seekParam
        IoTLogger.d(TAG, "${playerTag()} switchPlayerDataSource, url : [$strURL] ")
        val ringBufCount: Long = 1
        val endTime = if (seekParam.endTime < seekParam.beginTime) seekParam.beginTime else seekParam.endTime
        val array = listOf(ringBufCount, seekParam.beginTime, endTime).toLongArray()
        super.switchPlayerDataSource(strURL, array)
    }
}
