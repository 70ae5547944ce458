/*
 * Drives one video player slot. It owns a SurfaceView and a poster ImageView, builds or reuses an
 * IoTMediaPlayer of the RTC, standard or file kind as an IoTPlayerDataSource directs, and passes
 * the player's events on to an outside listener. setPlayerDataSource and initRenderView must run
 * before any prepare overload, which throws otherwise; then come start, pause, resume and seekTo,
 * and finally stop or destroy. Every player reports to one inner listener, which applies the
 * stored volume, rate and poster state and asks a Handler for retries; a retry runs stop, prepare
 * and start again. RTC players can be shared through IoTPlayerCache, keyed by product key plus
 * device name and by lens id. A timed list of trace steps is kept and can be printed for
 * diagnostics.
 */
package com.ixleto.iot.appsdk.libplayer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ixleto.MediaPlayer.POLARISMediaPlayer
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.IDMakeUtils
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libcommon.utils.StringUtil
import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager
import com.ixleto.iot.appsdk.libplayer.enums.ChannelModeEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlaybackTypeEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerMsgEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerStateEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerTraceEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerTypeEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTStreamTypeEnum
import com.ixleto.iot.appsdk.libplayer.enums.VideoDecodeModeEnum
import com.ixleto.iot.appsdk.libplayer.hook.IIoTPlayerListener
import com.ixleto.iot.appsdk.libplayer.hook.IIoTPlayerListenerWrapper
import com.ixleto.iot.appsdk.libplayer.hook.OnCustomDataListener
import com.ixleto.iot.appsdk.libplayer.hook.OnDianYunDataListener
import com.ixleto.iot.appsdk.libplayer.hook.OnEncodedDataListener
import com.ixleto.iot.appsdk.libplayer.hook.OnYUVDataListener
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Registers itself as the SurfaceHolder callback of its own SurfaceView, so surface creation,
 * resizing and destruction reach whichever player is current. mSurfaceInitCallback receives the
 * new views on the UI thread and is told when a view is dropped.
 */
class IoTPlayerCtrlImpl(
    private val mContext: Context,
    private val mSurfaceInitCallback: IoTPlayerCtrlInterface.SurfaceViewInitCallback?
) : SurfaceHolder.Callback, IoTPlayerCtrlInterface, SurfaceTexture.OnFrameAvailableListener {

    companion object {
        internal const val TAG = "IoTPlayerCtrlImpl"
    }

    /**
     * Like the other raw-data listeners below, this is kept here so that every RTC player, whether
     * newly built or taken from the cache, gets the current listener attached.
     */
    private var customDataListener: OnCustomDataListener? = null
    /**
     * Counts code-100000 errors handled in a row. First error: 1, retry. Second: 2, retry. Third:
     * 3 is over 2, so it resets to 0 and the error goes on to the outside listener.
     */
    private var retryCount = 0

    /** 视频旋转角度  */
    private var videoRotation = 0

    /** 当前播放器实例  */
    override val iotMediaPlayer: IoTMediaPlayer?
        get() = _iotMediaPlayer

    /**
     * Created lazily by initRenderView. It is replaced, not reused, when resetSurfaceView runs
     * after the decode mode is switched.
     */
    override var surfaceView: SurfaceView? = null
        private set

    /** 替代黑屏显示的视图  */
    private var posterView: ImageView? = null

    /** 播放数据源  */
    private var dataSource: IoTPlayerDataSource? = null
    /**
     * Set by createPlayer to the kind of player it returns, and set again by seekTo once a seek
     * succeeds. initAndPreparePlayer receives it to decide whether to arm the timed retry.
     */
    private var currentPlayerType: IoTPlayerTypeEnum? = null

    override val playerType: IoTPlayerTypeEnum?
        get() = currentPlayerType

    /**
     * Wraps the outside listener given to setOnPlayerListener; destroy sets it to null so no later
     * event is forwarded.
     */
    private var playerListener: IIoTPlayerListenerWrapper? = null

    /** 播放寻址参数  */
    private var seekParam: IoTPlayerSeekParam? = null

    /**
     * Each getPlayUrl request gets a fresh UUID stored here. A callback compares the id it
     * captured with this field and drops its URL if a newer request has begun, so a late answer
     * cannot start an old stream.
     */
    @Volatile
    private var playUrlRequestId: String? = null
    /**
     * An external Surface, when set, takes priority over the SurfaceView holder in createPlayer,
     * refreshPlayerConfig and all three surface callbacks.
     */
    private var surface: Surface? = null
    /**
     * A rate waiting to be applied. The next PLAYING event sets it on the player and resets it to
     * 0; 0 means nothing is waiting.
     */
    private var playbackRate = 0f
    /**
     * True after the seek overload of prepare, or after seekTo with a non-null param; false after
     * live prepare. URL callbacks drop their result once it turns false.
     */
    @Volatile
    private var inPlayback = false

    /** Player是否被手动停止  */
    @Volatile
    private var stopped = false
    /**
     * The data listeners are held here as well as on the player, so a player created later still
     * receives them.
     */
    private var dianYunDataListener: OnDianYunDataListener? = null
    private var encodedDataListener: OnEncodedDataListener? = null
    private var yuvDataListener: OnYUVDataListener? = null

    /** 播放器出错时 重试的间隔时间 默认  30s  */
    private var playRetryTime: Long = 30000

    /**音量，[0.0, 1.0]  */
    private var volume = 1f
    /**
     * The last param given to a live or playback prepare. Retries, seekTo and prepare(filepath)
     * reuse it when they rebuild a player.
     */
    override var playerParam: IoTPlayerParam = IoTPlayerParam()
        private set
    /**
     * Posted 3000 ms after preloadLiveStart, so a preloaded RTC player stays in the cache only for
     * that window unless it is picked up first.
     */
    private val preloadStopRunnable = Runnable {
        preloadLiveStop()
    }

    /**
     * Read from the data source in setPlayerDataSource and toggled by switchVideoDecodeMode.
     * Player constructors receive it as a hardware-decode flag, so a change affects only players
     * built afterwards.
     */
    override var videoDecodeMode: VideoDecodeModeEnum = VideoDecodeModeEnum.HARDWARE
        private set

    override var playbackType: IoTPlaybackTypeEnum = IoTPlaybackTypeEnum.TYPE_NORMAL
        private set

    /**
     * Refreshed from the data source on each live and playback prepare. getPlayerType receives it
     * when choosing the player kind for playback.
     */
    private var mLiveChannel: ChannelModeEnum = ChannelModeEnum.NONE

    /**
     * Written by prepare, seekTo, createPlayer, releasePlayer and preloadLiveStart. Most readers
     * copy it to a local first, because releasePlayer can set it to null in between.
     */
    @Volatile
    private var _iotMediaPlayer: IoTMediaPlayer? = null
    /**
     * Every player is built with this listener. It filters and reacts to player events before
     * anything reaches playerListener, and it returns early for retry-handled errors so the
     * outside listener never sees them.
     */
    private val playerStateInnerListener = object : IIoTPlayerListener {
        override fun onPlayStateChanged(playState: IoTPlayerStateEnum, code: Int?) {
            when (playState) {
                IoTPlayerStateEnum.PLAYING -> {
                    // Volume lives on the controller, so a new or cached player picks up the last
                    // mute or volume level once it actually plays.
                    _iotMediaPlayer?.setVolume(volume)
                    // Reaching PLAYING cancels the timed retry armed by initAndPreparePlayer. That
                    // retry fires only if PLAYING does not arrive within playRetryTime.
                    if (mHandler.hasMessages(MSG_RETRY_PLAY)) {
                        IoTLogger.d(
                            TAG,
                            getDeviceLabel() + " RETRY, remove msg: MSG_RETRY_PLAY"
                        )
                        mHandler.removeMessages(MSG_RETRY_PLAY)
                    }
                    val playerLocal = _iotMediaPlayer
                    if (playbackRate > 0f && playerLocal != null) {
                        playerLocal.setPlaybackRate(playbackRate)
                        playbackRate = 0f
                    }
                    // Hides the snapshot shown while paused or at the end of a range, so the live
                    // picture is visible again.
                    showPosterView(null)
                }

                IoTPlayerStateEnum.ERROR -> {
                    if (code != null) {
                        when (code) {
                            // Code 100000 (logged as ERROR_CODE_CON_FAILED) gets up to two delayed
                            // retries, each 1000 ms later, and is not forwarded; a third such
                            // error falls through and is reported.
                            100000 -> {
                                IoTLogger.i(
                                    TAG, getDeviceLabel() + " RETRY PLAY : " +
                                            "ERROR_CODE_CON_FAILED"
                                )

                                if (++retryCount <= 2) {
                                    mHandler.sendEmptyMessageDelayed(MSG_ERROR_RETRY_PLAY, 1000)
                                    return
                                } else {
                                    retryCount = 0
                                }
                            }

                            // Codes 1000010 and 1000003 record a trace step and retry at once
                            // without touching retryCount, so they can repeat any number of times
                            // and are never forwarded.
                            1000010 -> {
                                IoTLogger.d(
                                    TAG, getDeviceLabel() + " RETRY PLAY : " +
                                            "ERROR_CODE_INVALID_RTC_CHANNEL"
                                )
                                addTracePath(IoTPlayerTraceEnum.MSG_TRACE_INVALID_RTC_CHANNEL)
                                mHandler.sendEmptyMessage(MSG_RETRY_PLAY)
                                return
                            }

                            1000003 -> {
                                IoTLogger.d(
                                    TAG, getDeviceLabel() + " RETRY PLAY : " +
                                            "MSG_TRACE_P2P_PLAY_FAILED"
                                )
                                addTracePath(IoTPlayerTraceEnum.MSG_TRACE_P2P_PLAY_FAILED)
                                mHandler.sendEmptyMessage(MSG_RETRY_PLAY)
                                return

                            }
                        }
                    }

                }

                // These states need no local handling and are only forwarded below.
                IoTPlayerStateEnum.PREPARED,
                IoTPlayerStateEnum.STOPPED,
                IoTPlayerStateEnum.STOPPING,
                IoTPlayerStateEnum.PREPARING,
                IoTPlayerStateEnum.PREPARING_TO_START,
                IoTPlayerStateEnum.PREPARED_TO_START,
                IoTPlayerStateEnum.BUFFERING_END,
                IoTPlayerStateEnum.PAUSED,
                IoTPlayerStateEnum.COMPLETED -> {
                }

                IoTPlayerStateEnum.BUFFERING_START -> {
                    //当前播放器被暂停时不上抛buffering事件 rtc播放器被暂停时 底层还是隔几秒会发一次buffering事件
                    val player = _iotMediaPlayer
                    if (player?.isPaused == true) {
                        return
                    }
                }
            }
            // Nothing is forwarded once stop has run, so a player being torn down cannot report
            // states to the outside listener.
            if (playerListener != null && !stopped) {
                playerListener?.onPlayStateChanged(playState, code)
            }

        }

        override fun onPlayMessage(code: IoTPlayerMsgEnum, extra: Int) {
            // A player reports trace steps by sending the enum ordinal in extra, and an unknown
            // ordinal is dropped. addTracePath then sends MSG_TRACE_PATH_UPDATED back through this
            // method, and that message is forwarded like any other.
            if (code == IoTPlayerMsgEnum.MSG_TRACE_PATH_ADD) {
                val trace = IoTPlayerTraceEnum.values().find { it.ordinal == extra } ?: return
                addTracePath(trace)
                return
            }
            if (playerListener != null && !stopped) {
                playerListener!!.onPlayMessage(
                    code, extra
                )
            }
        }

        // Video size is forwarded only while not stopped. refreshPlayerConfig also calls this
        // directly for a cached player that already knows its size.
        override fun onPlayerVideoSize(player: IoTPlayerInterface?, width: Int, height: Int) {
            if (playerListener != null && !stopped) {
                playerListener!!.onPlayerVideoSize(player, width, height)
            }
        }

    }
    /**
     * Bound to the looper of the thread that builds this object, falling back to the main looper
     * when that thread has none. Retries therefore run on that thread.
     */
    private val mHandler = object : Handler(Looper.myLooper() ?: Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Clears both kinds of pending retry before sending one immediate MSG_RETRY_PLAY,
                // so only one retry runs per error.
                MSG_ERROR_RETRY_PLAY -> {
                    removeRetryMessages("MSG_ERROR_RETRY_PLAY")
                    sendEmptyMessage(MSG_RETRY_PLAY)
                }

                MSG_RETRY_PLAY -> {
                    // The retry runs on the handler's thread, so stop(), prepare() and start() do
                    // not interleave with calls made on that thread. The player field is still
                    // volatile and is copied to locals before use.
                    run {
                        IoTLogger.i(
                            TAG, getDeviceLabel() + " do MSG_RETRY_PLAY"
                        )
                        //销毁原来的取流器，新创建取流器播放
                        val localParam = seekParam
                        stop()
                        // retry() lets the data source move to another channel before the new
                        // prepare; the returned index is only logged.
                        dataSource?.retry()?.let { channelIndex ->
                            IoTLogger.d(
                                TAG, getDeviceLabel() + " start retry play，channelIndex = [" +
                                        channelIndex + "]"
                            )
                        }

                        if (localParam == null) {
                            prepare(playerParam)
                        } else {
                            prepare(playerParam, localParam)
                        }
                        start()
                    }
                }
            }
        }
    }

    /**
     * One trace step with its wall-clock time in ms. getTracePathMsg measures both total and step
     * durations from these times.
     */
    private data class TraceMsgItem(
        val msg: IoTPlayerTraceEnum,
        val time: Long
    )

    /**
     * Accessed only inside synchronized blocks on the list itself. addTracePath can be called from
     * player callbacks as well as from the controller.
     */
    private val traceMsgItems = ArrayList<TraceMsgItem>()

    /**
     * Live prepare. It clears stopped, sets the volume from muted when muted is given, cancels
     * pending retries and marks not-in-playback before building the player.
     */
    override fun prepare(param: IoTPlayerParam) {
        IoTLogger.i(
            TAG,
            getDeviceLabel() + " prepare param=" + JsonUtils.toJsonString(param)
        )
        stopped = false
        playerParam = param
        param.muted?.let {
            volume = if (it) 0f else 1f
        }
        /**
         * Throws IllegalStateException when setPlayerDataSource or initRenderView has not run.
         */
        if (dataSource == null || surfaceView == null) {
            throw IllegalStateException("${getDeviceLabel()} Player dataSource is $dataSource, surfaceView is $surfaceView")
        }
        removeRetryMessages("prepare(param)")
        inPlayback = false
        mLiveChannel = dataSource!!.getLiveChannel()
        /**
         * Live view is fixed to the RTC player, so the cache lookup in createPlayer applies here.
         */
        val playertype: IoTPlayerTypeEnum = IoTPlayerTypeEnum.PLAYER_RTC

        /**
         * createPlayer first releases any current player and may hand back a cached RTC player
         * instead of a new one.
         */
        _iotMediaPlayer = createPlayer(playertype)
        if (_iotMediaPlayer != null) {
            IoTLogger.e(
                TAG,
                "${getDeviceLabel()} prepare(IoTPlayerParam), player = $_iotMediaPlayer"
            )
        }

        /**
         * Live play passes an empty URL and a null seek param, so seekParam becomes null and
         * getCurrentAbsoluteTime skips its end-of-range check.
         */
        initAndPreparePlayer(_iotMediaPlayer, currentPlayerType, "", null, param)
    }

    /**
     * 播放回放
     * @param param 附加参数
     * @param seekParam 回放时间寻址参数，包含播放类型、开始时间等 不能为空
     */
    override fun prepare(param: IoTPlayerParam, seekParam: IoTPlayerSeekParam) {
        // Playback prepare. The order matches live prepare except that inPlayback becomes true and
        // the player kind depends on where the recording is stored.
        param.muted?.let {
            volume = if (it) 0f else 1f
        }
        stopped = false
        playerParam = param
        IoTLogger.i(
            TAG,
            getDeviceLabel() + " prepare param=" + param + " seekParam=" + seekParam
        )
        // This overload throws IllegalArgumentException, where the other two throw
        // IllegalStateException.
        if (dataSource == null || surfaceView == null) {
            throw IllegalArgumentException("${getDeviceLabel()} Player dataSource is $dataSource, surfaceView is $surfaceView")
        }
        //停止Handler消息队列(重试或者暂时停止)
        removeRetryMessages("prepare(param, seekParam)")
        //标记正在回放
        inPlayback = true
        val isPlaySdCard = seekParam.isPlaySDCard
        // The non-null assertion throws if the seek param has no playback type.
        playbackType = seekParam.playbackType!!
        var playUrl = ""
        mLiveChannel = dataSource!!.getLiveChannel()
        // SD-card playback uses RTC. Other playback lets the data source pick the player kind from
        // the begin time and the live channel.
        val playerType = if (isPlaySdCard) IoTPlayerTypeEnum.PLAYER_RTC
        else dataSource!!.getPlayerType(seekParam.beginTime, mLiveChannel)

        //创建播放器
        _iotMediaPlayer = createPlayer(playerType)

        // playStream reads playUrl when it runs, not when it is built, so in the URL branch it
        // sees the value set inside the callback.
        val playStream = {
            IoTLogger.d(
                TAG, getDeviceLabel() + " prepare, play url : " + playUrl +
                        ", seek param start time : " + seekParam.beginTime + ", end time : " +
                        seekParam.endTime + ", extra params : " + param
            )
            if (_iotMediaPlayer != null) {
                IoTLogger.d(
                    TAG, getDeviceLabel() + " prepare" + "(String, long[], PLAYBACK_TYPE, " +
                            "String), play url : " + playUrl + ", player = " + _iotMediaPlayer
                )
            }
            initAndPreparePlayer(
                _iotMediaPlayer, currentPlayerType, playUrl, seekParam, param
            )
        }
        // Non-RTC players need a URL first. The player already exists, but it is initialised only
        // after the asynchronous URL answer arrives.
        if (playerType != IoTPlayerTypeEnum.PLAYER_RTC) {
            //rtc 播放暂时不需要获取playurl
            addTracePath(IoTPlayerTraceEnum.MSG_TRACE_URL_START)
            val requestId = IDMakeUtils.getUUID().also { playUrlRequestId = it }
            // The answer is used only if it matches the latest request, playback is still active,
            // and the current player is absent or standard. For example, a seekTo to SD card that
            // swaps in an RTC player makes this answer stale.
            dataSource!!.getPlayUrl(seekParam) {
                //不是本次播放则忽略
                val playerOK = _iotMediaPlayer == null ||
                        _iotMediaPlayer!!.playerType == IoTPlayerTypeEnum.PLAYER_STANDARD
                if (requestId != playUrlRequestId) {
                    IoTLogger.w(
                        TAG, getDeviceLabel()
                                + " prepare getPlayUrl. not last request. ignore "
                    )
                } else if (!inPlayback || !playerOK) {
                    IoTLogger.w(
                        TAG, getDeviceLabel()
                                + " prepare getPlayUrl. not in playback. ignore "
                    )
                } else {
                    playUrl = it
                    addTracePath(IoTPlayerTraceEnum.MSG_TRACE_URL_END)
                    // An empty URL reports ERROR with code 1000016 through the inner listener,
                    // which forwards it because the code has no retry case, and then stops.
                    if (TextUtils.isEmpty(playUrl)) {
                        playerStateInnerListener.onPlayStateChanged(
                            IoTPlayerStateEnum.ERROR,
                            1000016
                        )
                        stop()
                    } else {
                        playStream()
                    }
                }
            }
        } else {
            playStream()
        }
    }

    /**
     * Plays a local file with a file player and IoTPlayerSeekParam(0). It leaves playerParam,
     * inPlayback and pending retries as they are.
     */
    override fun prepare(filepath: String) {
        IoTLogger.i(
            TAG, getDeviceLabel() + " prepare filepath=" + filepath
        )
        stopped = false
        if (dataSource == null || surfaceView == null) {
            throw IllegalStateException("${getDeviceLabel()} Player dataSource is $dataSource, surfaceView is $surfaceView")
        }
        _iotMediaPlayer = createPlayer(IoTPlayerTypeEnum.PLAYER_FILE)
        initAndPreparePlayer(
            _iotMediaPlayer,
            currentPlayerType,
            filepath,
            IoTPlayerSeekParam(0),
            playerParam
        )
    }

    /**
     * Detaches the player and tears it down.
     */
    private fun releasePlayer() {
        //将当前引用存住 并赋null 防止多线程野指针
        val player = _iotMediaPlayer
        // The field is cleared before the stop calls, so other threads reading it see null rather
        // than a player being stopped.
        _iotMediaPlayer = null
        if (player == null) {
            return
        }
        IoTLogger.d(TAG, getDeviceLabel() + " destroyPlayer 1 mVolume=" + volume)
        // The player's volume is saved so that the next player starts at the same level.
        volume = player.getVolume()
        IoTLogger.d(
            TAG,
            ("${getDeviceLabel()} destroyPlayer 2 mVolume=$volume  $player")
        )
        // Drops this device's cache entry, whether or not the player came from the cache.
        dataSource?.let {
            val playerCacheKey = (it.getProductKey() + it.getDeviceName())
            IoTPlayerCache.removePlayer(playerCacheKey, it.getLensId())
        }
        player.stop()
        player.setPlayerListener(null)
    }

    /**
     * Runs on the poster's UI thread through post. At 90 or 270 degrees the poster takes the
     * surface height as its width and width times rate as its height. Example: surface height 1080
     * and rate 0.5625 give 1080 by 607. Other angles fill the parent, since -1 is MATCH_PARENT.
     */
    private fun updatePosterRate(rate: Float) {
        posterView?.apply {
            post {
                setRotation(videoRotation.toFloat())
                IoTLogger.d(
                    TAG,
                    getDeviceLabel() + " updatePosterViewLayout rate=" + rate + " videoRotation=" + videoRotation
                )
                val params = layoutParams
                if (videoRotation == 90 || videoRotation == 270) {
                    val fw = surfaceView?.height ?: -1
                    params.width = fw

                    params.height = (fw * rate).toInt()
                } else {
                    params.width = -1
                    params.height = -1
                }

                layoutParams = params
            }
        }
    }

    /**
     * 显示替代视图占位
     * @param bitmap 播放视图的截图 无则占位会隐藏
     */
    private fun showPosterView(bitmap: Bitmap?) {
        // A null bitmap hides the poster and its parent. A bitmap shows both, with the background
        // colour from playerParam, then lays the poster out for the current rotation.
        posterView?.apply poster@{
            post {
                visibility = if (bitmap == null) View.GONE else View.VISIBLE
                (parent as? ViewGroup)?.apply {
                    this.visibility = if (this@poster.visibility == View.VISIBLE) View.VISIBLE else View.GONE
                }
                if (this.visibility == View.VISIBLE) {
                    posterView?.scaleType = ImageView.ScaleType.FIT_CENTER
                    posterView?.setImageBitmap(bitmap)
                    val bgColor = playerParam.playerViewBgColor.toInt()
                    setBackgroundColor(bgColor)
                    (parent as? ViewGroup)?.setBackgroundColor(bgColor)

                    // Height over width of the snapshot; for example, 1280 by 720 gives 0.5625.
                    val rate = bitmap!!.height.toFloat() / bitmap.width
                    updatePosterRate(rate)
                }

            }
        }
    }

    /**
     * 初始化播放器
     * @param player IoTMediaPlayer?
     * @param playerTypeEnum IoTPlayerTypeEnum?
     * @param url String?
     * @param param IoTPlayerSeekParam?
     * @param extraParams IoTPlayerParam?
     */
    private fun initAndPreparePlayer(
        player: IoTMediaPlayer?,
        playerTypeEnum: IoTPlayerTypeEnum?,
        url: String,
        param: IoTPlayerSeekParam?,
        extraParams: IoTPlayerParam
    ) {
        // Stored here so that pause, retries and getCurrentAbsoluteTime all use the param this
        // player was prepared with.
        seekParam = param
        if (player != null) {
            // With live preload enabled it returns before init, configure, prepare and retry
            // arming, leaving the player as createPlayer returned it.
            if (dataSource?.isEnabledPreloadLive() == true) {
                return
            }
            player.init(url, param, extraParams)
            // The buffer-strategy JSON goes to setPlayConfigure only when it is not empty; the
            // result is only logged.
            val playerBufferStrategy = dataSource!!.getPlayerBufferStrategy()
            val json = if (!TextUtils.isEmpty(playerBufferStrategy)) {
                val result = player.setPlayConfigure(playerBufferStrategy)
                "${getDeviceLabel()} setPlayConfigure json:$playerBufferStrategy, result:$result"
            } else {
                "${getDeviceLabel()} setPlayConfigure json:null, result:false"
            }
            IoTLogger.d(TAG, json)
            // A prepare failure becomes ERROR code -1. That code has no retry case, so it is
            // forwarded, and the method returns before a retry is armed.
            try {
                player.preparePlayerAsync()
                IoTLogger.d(
                    TAG,
                    ("${getDeviceLabel()} preparePlayerAsync " + "player type is " + player.javaClass.simpleName + "  currentType is " + currentPlayerType)
                )
            } catch (e: Throwable) {
                IoTLogger.e(TAG, getDeviceLabel() + " preparePlayerAsync error:", e)
                playerStateInnerListener.onPlayStateChanged(IoTPlayerStateEnum.ERROR, -1)
                return
            }
        } else {
            IoTLogger.e(
                TAG,
                getDeviceLabel() + " preparePlayerAsync failure, because " + "mediaplayer is null"
            )
        }
        // Only RTC players with retry enabled arm a delayed retry, 30000 ms by default. A PLAYING
        // event cancels it, and removeRetryMessages is called first so only one retry is pending.
        if (dataSource?.enableRetry() == true && playerTypeEnum == IoTPlayerTypeEnum.PLAYER_RTC) {
            removeRetryMessages("preparePlayerAsync")

            //开启失败重试
            IoTLogger.d(
                TAG,
                getDeviceLabel() + " MSG_RETRY_PLAY, player type = " + playerTypeEnum + " "
            )
            mHandler.sendEmptyMessageDelayed(MSG_RETRY_PLAY, playRetryTime)
        }
    }

    /**
     * 用当前数据源、渲染面和监听刷新缓存中的播放器
     */
    private fun refreshPlayerConfig(player: IoTRtcPlayer) {
        // Points a cached RTC player at this controller: the data source, a rendering target
        // chosen external surface first and SurfaceView holder second, the data listeners and
        // finally the event listener.
        IoTLogger.d(
            TAG,
            "${getDeviceLabel()} refreshPlayerConfig mPlayerDataSource $dataSource mVolume=$volume"
        )
        player.mPlayerDataSource = dataSource!!
        IoTLogger.d(TAG, "${getDeviceLabel()} refreshPlayerConfig mSurfaceView $surfaceView")
        surface?.let {
            player.setSurf(it)
        } ?: run {
            surfaceView?.let {
                player.setSurfHolder(it.holder)
            }

        }
        player.onYUVDataListener = yuvDataListener
        player.onCustomDataListener = customDataListener
        player.onDianYunDataListener = dianYunDataListener
        player.onEncodedDataListener = encodedDataListener
        val videoWidth = player.getVideoWidth()
        val videoHeight = player.getVideoHeight()
        // A cached player may already be streaming, so a known size is sent to the listener at
        // once instead of waiting for a new size event.
        if (videoWidth != 0 && videoHeight != 0) {
            playerStateInnerListener.onPlayerVideoSize(player, videoWidth, videoHeight)
        }
        // Set last, so the events this player raises after reconfiguration reach this controller.
        player.setPlayerListener(playerStateInnerListener)
    }

    /**
     * 移除所有重试消息
     * @param callName 外部调用来源
     */
    private fun removeRetryMessages(
        callName: String
    ) {
        // Removes both the timed retry and the error retry. Every path that starts, stops or
        // re-seeks a stream calls it so that an old retry cannot restart a player.
        if (mHandler.hasMessages(MSG_RETRY_PLAY)) {
            mHandler.removeMessages(MSG_RETRY_PLAY)
            IoTLogger.d(
                TAG, getDeviceLabel() + " " + callName + " remove msg：MSG_RETRY_PLAY"
            )
        }
        if (mHandler.hasMessages(MSG_ERROR_RETRY_PLAY)) {
            mHandler.removeMessages(MSG_ERROR_RETRY_PLAY)
            IoTLogger.d(
                TAG, getDeviceLabel() + " " + callName + " remove msg：MSG_ERROR_RETRY_PLAY"
            )
        }
    }

    /**
     * 创建播放器
     * @param type IoTPlayerTypeEnum
     * @return IoTMediaPlayer
     */
    private fun createPlayer(type: IoTPlayerTypeEnum): IoTMediaPlayer {
        // The current player is released before a lookup. Because releasePlayer also drops this
        // device's cache entry, a cached player is found only when no player is held, as after
        // preloadLiveStart clears the field.
        releasePlayer()

        IoTLogger.d(TAG, "${getDeviceLabel()} createPlayer, playerType=$type")
        var checkCachePlayer: IoTRtcPlayer? = null
        if (IoTPlayerTypeEnum.PLAYER_RTC == type && dataSource != null) {
            val playerCacheKey = dataSource!!.getProductKey() + dataSource!!.getDeviceName()
            // get from cache
            val cachePlayer: IoTPlayerInterface? =
                IoTPlayerCache.getPlayer(
                    playerCacheKey, dataSource!!.getLensId(), type
                )
            if (cachePlayer != null) {
                // A cached player in ERROR state is evicted and a new player is built instead.
                if (cachePlayer.getPlayStatus() == IoTPlayerStateEnum.ERROR) {
                    IoTPlayerCache.removePlayer(playerCacheKey, dataSource!!.getLensId())
                } else {
                    checkCachePlayer = cachePlayer as IoTRtcPlayer
                }
            }
        }
        checkCachePlayer?.apply {
            // Takes the cached player's own playerType and reconfigures it, returning before any
            // new player is built.
            currentPlayerType = playerType
            refreshPlayerConfig(this)
            IoTLogger.i(
                TAG, getDeviceLabel() +
                        " get player from cache. ${IoTRtcPlayer::class.simpleName}, " +
                        "playerType=$currentPlayerType"
            )
            return this
        }

        // The non-null assertion throws when initRenderView has not run; a null holder is only
        // logged.
        val surfaceHolder = surfaceView!!.holder
        if (surfaceHolder == null) IoTLogger.w(
            TAG, getDeviceLabel() + " surfaceHolder is null"
        ) else IoTLogger.i(
            TAG,
            getDeviceLabel() + " create player surfaceHolder=" + surfaceHolder
        )

        // Each branch records currentPlayerType for the kind it builds. The standard player
        // accepts a null data source, while the file and RTC players assert one exists.
        val createPlayer: IoTMediaPlayer = when (type) {
            IoTPlayerTypeEnum.PLAYER_STANDARD -> IoTStandardPlayer(
                mContext, surfaceHolder, videoDecodeMode == VideoDecodeModeEnum.HARDWARE,
                this, dataSource, playerStateInnerListener
            ).apply {
                currentPlayerType = IoTPlayerTypeEnum.PLAYER_STANDARD
            }

            IoTPlayerTypeEnum.PLAYER_FILE -> IoTFilePlayer(
                mContext, surfaceHolder, videoDecodeMode == VideoDecodeModeEnum.HARDWARE,
                this, dataSource!!, playerStateInnerListener
            ).apply {
                currentPlayerType = IoTPlayerTypeEnum.PLAYER_FILE
            }

            IoTPlayerTypeEnum.PLAYER_RTC -> {
                val player = IoTRtcPlayer(
                    mContext, surfaceHolder, videoDecodeMode == VideoDecodeModeEnum.HARDWARE,
                    this, dataSource!!, playerStateInnerListener
                )
                currentPlayerType = IoTPlayerTypeEnum.PLAYER_RTC
                player.onYUVDataListener = yuvDataListener
                player.onCustomDataListener = customDataListener
                player.onDianYunDataListener = dianYunDataListener
                player.onEncodedDataListener = encodedDataListener
                // The RTC player receives the external surface here; otherwise it renders through
                // the holder passed to its constructor.
                surface?.let {
                    player.setSurf(it)
                }
                player
            }
        }
        IoTLogger.d(
            TAG, getDeviceLabel() + " createPlayer " + "player type is " + createPlayer.javaClass.simpleName + " currentType is " + currentPlayerType
        )
        return createPlayer
    }

    private fun getDeviceLabel(): String {
        // A label for log lines, device name plus lens id, such as cam01_2; with no data source it
        // reads null_0.
        return dataSource?.getDeviceName() + "_" + (dataSource?.getLensId() ?: 0)
    }

    /**
     * Builds a new SurfaceView. The old view is reported through onSurfaceViewRemove and the field
     * is cleared so initRenderView creates a fresh one, while the poster view is kept. Any failure
     * is ignored.
     */
    private fun resetSurfaceView() {
        IoTLogger.d(
            TAG,
            "${getDeviceLabel()} resetSurfaceView for reuse, video decode mode:$videoDecodeMode"
        )
        surfaceView?.let {
            mSurfaceInitCallback?.onSurfaceViewRemove(it)
            surfaceView = null
        }
        try {
            initRenderView(mContext)
        } catch (t: Throwable) {
            // ignore
        }
    }

    /**
     * 添加TRACE 路径
     * @param traceMsg IoTPlayerTraceEnum
     */
    override fun addTracePath(traceMsg: IoTPlayerTraceEnum) {
        // The step is stored with its wall-clock time. The inner listener then receives
        // MSG_TRACE_PATH_UPDATED with the step's ordinal, and it is forwarded unless stopped.
        synchronized(traceMsgItems) {
            traceMsgItems.add(
                TraceMsgItem(
                    msg = traceMsg,
                    time = System.currentTimeMillis()
                )
            )
        }
        IoTLogger.i(
            TAG,
            getDeviceLabel() + " add trace point " + traceMsg
        )
        playerStateInnerListener.onPlayMessage(
            IoTPlayerMsgEnum.MSG_TRACE_PATH_UPDATED, traceMsg.ordinal
        )
    }

    /** 清除TRACE 路径  */
    override fun clearTracePaths() {
        IoTLogger.d(
            TAG,
            getDeviceLabel() + " clearTracePaths"
        )
        synchronized(traceMsgItems) {
            traceMsgItems.clear()
        }
        // Extra -1 marks a cleared list rather than a step ordinal. The message is dropped when
        // called from stop, because stopped is already true.
        playerStateInnerListener.onPlayMessage(
            IoTPlayerMsgEnum.MSG_TRACE_PATH_UPDATED, -1
        );
    }

    /**
     * 销毁本对象，此后不可再使用
     */
    override fun destroy() {
        IoTLogger.i(
            TAG,
            getDeviceLabel() + " destroy stopped=" + stopped
        )
        // stop runs only when not already stopped. Then the outside listener and external surface
        // are dropped; the SurfaceView is kept.
        if (!stopped) {
            stop()
        }
        playerListener = null
        surface = null
    }

    /**
     * 返回当前绝对时间戳（UTC）
     * 所有播放模式均有效。
     *
     * @return 当前播放位置，单位为毫秒。
     */
    override fun getCurrentAbsoluteTime(): Long {
        // Returns the player's UTC position in ms, or 0 with no player.
        val player = _iotMediaPlayer
        if (player == null) {
            return 0L
        }
        var currentAbsoluteTimeMs = player.native_polaris_getPositionUTC()
        // The end-of-range check runs only while this controller's seekParam equals the one the
        // player was prepared with; after live prepare, which sets null, it does not run.
        if (seekParam == player.mSeekParam) {
            seekParam?.let {
                // Reaching the range end turns this getter into an end handler. Example: begin
                // 1000, end 61000 and position 61020 take a snapshot as poster, pause, and inject
                // POLARIS_MEDIA_PLAYBACK_COMPLETE into the player. Calls after the player reports
                // COMPLETED skip this.
                if (it.endTime > it.beginTime && currentAbsoluteTimeMs >= it.endTime) {
                    IoTLogger.d(
                        TAG,
                        getDeviceLabel() + " currentAbsoluteTime=" + currentAbsoluteTimeMs
                                + " endTime=" + it.endTime + " status=" + player.getPlayStatus()
                    )
                    if (player.getPlayStatus() != IoTPlayerStateEnum.COMPLETED) {
                        player.screenshot()?.let { bitmap -> showPosterView(bitmap) }
                        player.pause()
                        player.onPOLARISPlayerInfo(
                            player,
                            POLARISMediaPlayer.POLARIS_MEDIA_PLAYBACK_COMPLETE, 0, 0, ""
                        )
                    }

                }
            }

        }
        return currentAbsoluteTimeMs
    }

    /** 获取当前视频相对时间(ms)  */
    override fun getCurrentRelativeTime(): Long {
        // Position relative to the current stream in ms, or 0 with no player.
        val player = _iotMediaPlayer ?: return 0L
        val currentPosition = player.currentPosition
        IoTLogger.d(
            TAG,
            getDeviceLabel() + " currentRelativeTime : [" + currentPosition + "]"
        )
        return currentPosition.toLong()
    }

    override fun getTracePathMsg(
        textMap: Map<IoTPlayerTraceEnum, String>,
        maxLine: Int
    ): String {
        // Builds one line per step while the list is locked: the label from textMap or the enum
        // name, then time since the first step, padded, then time since the previous step.
        // Example: steps at 1000, 1250 and 1400 give 0ms/0ms, 250ms/250ms and 400ms/150ms. If the
        // total has more than 5 digits, only the label appears.
        val localItems: List<String> = synchronized(traceMsgItems) {
            try {
                traceMsgItems.mapIndexed { index, it ->
                    buildString {
                        append(textMap[it.msg] ?: it.msg.name)
                        append("\t\t")
                        if (index > 0) {
                            val cost = it.time - traceMsgItems[0].time
                            val costS = "$cost"
                            val costLen = costS.length
                            val showLen = 5
                            if (costLen <= showLen) {
                                append(cost)
                                append("ms")
                                append(StringUtil.padEnd("", showLen - costLen, ' '))
                                append("\t")
                                append(it.time - traceMsgItems[index - 1].time)
                                append("ms")
                            }
                        } else {
                            append("0ms")
                            append(StringUtil.padEnd("", 4, ' '))
                            append("\t")
                            append("0ms")
                        }
                    }
                }
            } catch (t: Throwable) {
                IoTLogger.e(
                    TAG,
                    getDeviceLabel() + " getTracePathMsg failed",
                    t
                )
                // A failure while formatting yields no lines instead of throwing.
                emptyList()
            }
        }
        val size = localItems.size
        // A maxLine from 1 up to one less than the size keeps the last maxLine lines; 0, a
        // negative value or one at least the size keeps all. Example: 10 lines with maxLine 3 keep
        // the last three.
        val listItems = if (maxLine in 1 until size) {
            localItems.subList(size - maxLine, size)
        } else {
            localItems
        }
        return listItems.joinToString(separator = "\n")
    }

    override fun getVolume(): Float {
        val player = _iotMediaPlayer
        // Reads the live player's level and falls back to the stored volume when no player is
        // held.
        val volumeLocal = player?.getVolume() ?: volume
        IoTLogger.d(TAG, getDeviceLabel() + " getVolume " + volumeLocal)
        return volumeLocal
    }

    override fun initRenderView(context: Context) {
        IoTLogger.i(
            TAG, getDeviceLabel() +
                    " Init render view, surfaceView=[" + surfaceView + "]" + ",isVideoHardwareDecode=[" + (videoDecodeMode == VideoDecodeModeEnum.HARDWARE) + "]"
        )
        // Existing views are reused, so only the first call, or the first after resetSurfaceView,
        // creates them.
        surfaceView = surfaceView ?: SurfaceView(mContext)
        posterView = posterView ?: ImageView(mContext)
        surfaceView!!.apply {
            val surfaceHolder = holder
            // The controller becomes the holder callback, which is how the surface callbacks below
            // reach the current player.
            surfaceHolder.addCallback(this@IoTPlayerCtrlImpl)
            surfaceHolder.setSizeFromLayout()
            surfaceHolder.setFormat(ImageFormat.NV21)
        }
        // The views go to the outside callback on the UI thread, which adds them to a layout.
        ThreadManager.runOnUiThread {
            mSurfaceInitCallback?.onSurfaceViewInit(surfaceView, posterView)
        }

    }

    /**
     * Nothing is done with texture frames.
     */
    override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {

    }

    /**
     * Pausing an already paused player does nothing.
     */
    override fun pause() {
        val isPaused = _iotMediaPlayer?.isPaused
        IoTLogger.i(
            TAG, getDeviceLabel() +
                    " pause. player=" + _iotMediaPlayer + " isPaused=" + isPaused
        )
        if (isPaused == true) {
            return
        }
        // The volume is saved so that a player rebuilt by start or seekTo keeps it.
        _iotMediaPlayer?.let { player ->
            volume = player.getVolume()
            IoTLogger.d(
                TAG,
                "${getDeviceLabel()} pause mVolume=$volume $player"
            )
            // For RTC, seekParam is moved to the pause point, so a later start can re-seek from
            // there. Example: with a file name, beginTime 10000 and seekPos 2000, the base is
            // 8000; a current time of 15000 gives seekPos 7000 and beginTime 15000.
            if (player is IoTRtcPlayer) {
                //如果点了暂停，那么按刚才暂停的时间重新拉流
                seekParam?.apply {
                    if (!TextUtils.isEmpty(filename)) {
                        val initCurrentAbsoTimeMs =
                            beginTime - (seekPos ?: 0)
                        seekPos = ((this@IoTPlayerCtrlImpl.getCurrentAbsoluteTime() - initCurrentAbsoTimeMs)).toInt()
                    }
                    beginTime = this@IoTPlayerCtrlImpl.getCurrentAbsoluteTime()
                }
                IoTLogger.d(
                    TAG,
                    "${getDeviceLabel()} pause  mSeekParam=$seekParam currentAbsoluteTime=${getCurrentAbsoluteTime()}"
                )
            }
            // The last frame stays on screen as a poster while paused.
            val bitmap = player.screenshot()
            if (bitmap != null) {
                showPosterView(bitmap)
            }
            player.pause()
        }

    }

    /**
     * Starts a live RTC player ahead of time. If the cache already holds one for this device and
     * lens, nothing happens.
     */
    override fun preloadLiveStart(param: IoTPlayerParam) {
        dataSource?.let {
            val playerCacheKey = (it.getProductKey() + it.getDeviceName())
            if (IoTPlayerCache.checkExistPlayer(playerCacheKey, it.getLensId()) != null) {
                IoTLogger.i(
                    TAG, getDeviceLabel() +
                            " preloadLiveStart cache exists: $playerCacheKey ${it.getLensId()}"
                )
                return
            }
            // Runs a normal live prepare; an RTC player is cached and started.
            prepare(param)
            val player = _iotMediaPlayer
            if (player is IoTRtcPlayer) {
                IoTPlayerCache.addPlayer(playerCacheKey, it.getLensId(), player)
                start()
            }
            // The field is cleared so this controller no longer owns the player, and a later
            // releasePlayer will not stop it or drop its cache entry.
            _iotMediaPlayer = null
            IoTLogger.i(
                TAG, getDeviceLabel() +
                        " preloadLiveStart completed: $playerCacheKey ${it.getLensId()}"
            )
            // The cache entry is dropped 3000 ms later unless the player has been taken first.
            mHandler.postDelayed(preloadStopRunnable, 3000)
        }
    }

    /**
     * Drops this device and lens from the cache; there is no player reference here.
     */
    override fun preloadLiveStop() {
        dataSource?.let {
            val playerCacheKey = (it.getProductKey() + it.getDeviceName())
            IoTPlayerCache.removePlayer(playerCacheKey, it.getLensId())
            IoTLogger.i(
                TAG, getDeviceLabel() +
                        " preloadLiveStop $playerCacheKey ${it.getLensId()}"
            )
        }

    }

    /**
     * 恢复播放
     */
    override fun resume() {
        // Acts only when the player reports paused.
        val isPaused = _iotMediaPlayer?.isPaused
        IoTLogger.i(
            TAG, getDeviceLabel() +
                    " call resume. player=" + _iotMediaPlayer + "  isPaused=" + isPaused
        )
        if (isPaused != true) {
            return
        }
        _iotMediaPlayer?.resume()
        // Live playback keeps the poster until the PLAYING event hides it.
        if (!inPlayback) {
            return
        }
        // SD-card playback without support for paused VOD keeps the poster here.
        if (seekParam?.isPlaySDCard == true && dataSource?.isSupportPauseVod() != true) {
            return
        }
        showPosterView(null)
    }

    /**
     * 定位到 param的参数 (无论播放器当前状态)
     * @param seekParam SeekParam?
     */
    override fun seekTo(seekParam: IoTPlayerSeekParam?) {
        // Refused after stop, so a stopped controller cannot be restarted by seeking; prepare must
        // run first.
        if (stopped) {
            IoTLogger.w(
                TAG, getDeviceLabel() +
                        " seekTo $seekParam failed,when stopped"
            )
            return
        }
        IoTLogger.i(
            TAG,
            getDeviceLabel() + " seekTo " + seekParam
        )
        stopped = false
        this.seekParam = seekParam
        // File playback seeks within the current player to seekPos, or 0 when it is unset.
        if (seekParam?.playbackType == IoTPlaybackTypeEnum.TYPE_FILE) {
            _iotMediaPlayer?.seekTo(seekParam.seekPos ?: 0)
            return
        }

        removeRetryMessages("seekTo(seekParam)")
        IoTLogger.d(
            TAG,
            getDeviceLabel() + " seekTo seekParam=" + seekParam
        )
        // A null param turns playback off, and the first branch below rebuilds a live RTC player.
        inPlayback = seekParam != null
        var targetPlayerType: IoTPlayerTypeEnum? = null
        playbackType = seekParam?.playbackType ?: playbackType
        val beginTime = seekParam?.beginTime
        val endTime = seekParam?.endTime
        val isPlaySDCard = seekParam?.isPlaySDCard ?: false
        //当前播放器是否为RTC
        val isPlayingRtcPlayer = _iotMediaPlayer is IoTRtcPlayer
        val currentPlayer = _iotMediaPlayer
        if (currentPlayer != null) {
            // The level is saved before any player replacement so it can be applied again.
            volume = currentPlayer.getVolume()
            IoTLogger.d(
                TAG, getDeviceLabel() +
                        " seekTo mVolume=" + volume + " mVideoRotation=" + videoRotation + "  " + currentPlayer
            )
        }

        // Runs after each successful branch. It records the new player kind, mutes the player
        // again when the saved volume is 0, and applies the rotation.
        val onSeekToSuccess = {
            currentPlayerType = targetPlayerType
            if (volume == 0f) {
                _iotMediaPlayer?.setVolume(volume)
            }
            _iotMediaPlayer?.setVideoRotation(videoRotation)
        }

        // First branch: live, or SD card while the player is not RTC or is paused, gets a new RTC
        // player, prepared and then seeked. Second branch: SD card on a running RTC player seeks
        // in place. Third branch: any other playback fetches a URL.
        if (!inPlayback || (isPlaySDCard && (isPlayingRtcPlayer.not() || _iotMediaPlayer?.isPaused == true))) {
            // 不处于播放状态
            // 处于回放 并且（播放sd卡且当前不为rtc播放器或者播放器已暂停状态） 则重新创建播放器
            targetPlayerType = IoTPlayerTypeEnum.PLAYER_RTC
            _iotMediaPlayer =
                createPlayer(IoTPlayerTypeEnum.PLAYER_RTC)
            initAndPreparePlayer(
                _iotMediaPlayer,
                currentPlayerType,
                "",
                seekParam,
                playerParam
            )
            (_iotMediaPlayer as IoTRtcPlayer).seekTo(seekParam)
            IoTLogger.d(
                TAG,
                "${getDeviceLabel()} seek rtc player with create, beginTime = $beginTime,endTime= $endTime, isSdCard = $isPlaySDCard"
            )
            onSeekToSuccess()
        } else if (isPlaySDCard && isPlayingRtcPlayer) {
            // 播放sd卡且当前为rtc播放器
            targetPlayerType = IoTPlayerTypeEnum.PLAYER_RTC
            (_iotMediaPlayer as IoTRtcPlayer).seekTo(seekParam!!)
            IoTLogger.d(
                TAG,
                "${getDeviceLabel()} seek rtc player, beginTime = $beginTime,endTime=" +
                        "$endTime, isSdCard = $isPlaySDCard"
            )
            onSeekToSuccess()
        } else {
            //播放不是sd卡
            isPlayingRtcPlayer.let { isRTC ->
                if (isRTC) {
                    // An RTC player cannot take a URL source, so it is released before the URL
                    // request, leaving the field null until the answer arrives.
                    releasePlayer()
                }
            }
            addTracePath(IoTPlayerTraceEnum.MSG_TRACE_URL_START)
            val requestId = IDMakeUtils.getUUID().also { playUrlRequestId = it }
            // inPlayback is true on this path, so seekParam is not null here.
            dataSource!!.getPlayUrl(seekParam!!) { playUrl ->
                val playerOK = _iotMediaPlayer == null ||
                        _iotMediaPlayer!!.playerType == IoTPlayerTypeEnum.PLAYER_STANDARD
                // Same checks as in playback prepare: a stale request, left playback, or a
                // non-standard player drops the answer.
                if (requestId != playUrlRequestId) {
                    IoTLogger.w(
                        TAG, getDeviceLabel()
                                + " seekTo getPlayUrl. not last request. ignore "
                    )
                } else if (!inPlayback || !playerOK) {
                    IoTLogger.w(
                        TAG, getDeviceLabel()
                                + " seekTo getPlayUrl. not in playback. ignore "
                    )
                } else {
                    addTracePath(IoTPlayerTraceEnum.MSG_TRACE_URL_END)
                    // An empty URL reports ERROR code 1000016 and keeps the current state.
                    if (TextUtils.isEmpty(playUrl)) {
                        playerStateInnerListener.onPlayStateChanged(
                            IoTPlayerStateEnum.ERROR,
                            1000016
                        )
                        return@getPlayUrl
                    }
                    val playerType = dataSource!!.getPlayerType(
                        beginTime!!, mLiveChannel
                    )
                    targetPlayerType = playerType
                    // The same player kind that is still playing swaps its source and seeks in
                    // place; otherwise a new player is built, prepared and started.
                    if (currentPlayerType == playerType && _iotMediaPlayer != null && (_iotMediaPlayer?.isPlaying == true) && inPlayback) {
                        //重新赋值
                        _iotMediaPlayer!!.switchPlayerDataSource(playUrl, seekParam)
                        dataSource!!.getLiveChannel()
                        _iotMediaPlayer!!.seekTo(seekParam.seekPos ?: 0)
                        IoTLogger.d(
                            TAG,
                            "${getDeviceLabel()} seek player, beginTime = $beginTime,endTime =  $endTime, isSdCard = $isPlaySDCard, playUrl = $playUrl"
                        )
                    } else {
                        //重新初始化
                        _iotMediaPlayer = createPlayer(playerType)
                        initAndPreparePlayer(
                            _iotMediaPlayer,
                            currentPlayerType,
                            playUrl,
                            seekParam,
                            playerParam
                        )
                        _iotMediaPlayer!!.start()

                        IoTLogger.d(
                            TAG,
                            "${getDeviceLabel()} seek player with restart, beginTime = $beginTime,endTime= $endTime, isSdCard = $isPlaySDCard, playUrl = $playUrl"
                        )
                    }
                    onSeekToSuccess()
                }
            }
        }

    }

    /**
     * null returns rendering to the SurfaceView holder, and a surface overrides it. The value is
     * kept for players built later.
     */
    override fun setExternalSurface(surface: Surface?) {
        IoTLogger.i(
            TAG, getDeviceLabel() +
                    " setExternalSurface isValid=" + surface?.isValid + " " + _iotMediaPlayer
        )
        this.surface = surface
        if (surface == null) {
            _iotMediaPlayer?.setSurfHolder(surfaceView?.holder)
        } else {
            _iotMediaPlayer?.setSurf(surface)
        }
    }

    /**
     * The listener is stored for future players and set on the current one only if it is an RTC
     * player.
     */
    override fun setOnCustomDataListener(listener: OnCustomDataListener?) {
        customDataListener = listener
        val player = _iotMediaPlayer
        if (player is IoTRtcPlayer) {
            player.onCustomDataListener = listener
        }
    }

    override fun setOnDianYunDataListener(listener: OnDianYunDataListener?) {
        dianYunDataListener = listener
        val player = _iotMediaPlayer
        if (player is IoTRtcPlayer) {
            player.onDianYunDataListener = listener
        }
    }

    override fun setOnEncodedDataListener(listener: OnEncodedDataListener?) {
        encodedDataListener = listener
        val player = _iotMediaPlayer
        if (player is IoTRtcPlayer) {
            player.onEncodedDataListener = listener
        }
    }

    /**
     * 设置播放器监听
     * @param listener IIoTPlayerListener
     */
    override fun setOnPlayerListener(listener: IIoTPlayerListener) {
        IoTLogger.i(
            TAG, getDeviceLabel() +
                    " setOnPlayerListener listener=" + listener
        )
        // Replaces any earlier listener; events still pass the inner listener first.
        playerListener = IIoTPlayerListenerWrapper(listener)
    }

    override fun setOnYUVDataListener(listener: OnYUVDataListener?) {
        this.yuvDataListener = listener
        val player = _iotMediaPlayer
        if (player is IoTRtcPlayer) {
            player.onYUVDataListener = listener
        }
    }

    override fun setPlayRetryTime(timeMs: Int): Boolean {
        IoTLogger.d(
            TAG,
            getDeviceLabel() + " set Play Retry Time, time: %s" + timeMs
        )
        // Affects only retries armed afterwards; an already pending retry keeps its old delay.
        playRetryTime = timeMs.toLong()
        return true
    }

    override fun setPlayerDataSource(dataSource: IoTPlayerDataSource) {
        // The decode mode is copied once here; later changes on the data source are not seen.
        this.dataSource = dataSource
        videoDecodeMode = dataSource.getVideoDecodeMode()
    }

    /**
     * 设置画面旋转角度
     * @param rotation Int
     */
    override fun setVideoRotation(rotation: Int) {
        IoTLogger.i(
            TAG, getDeviceLabel() +
                    " setVideoRotation rotation=" + rotation
        )
        // Stored so that start and seekTo apply it to later players.
        videoRotation = rotation
        _iotMediaPlayer?.setVideoRotation(rotation)
        // A paused RTC player shows a poster, so the poster is laid out again using its own
        // current aspect ratio.
        if (_iotMediaPlayer is IoTRtcPlayer && _iotMediaPlayer?.isPaused == true) {
            IoTLogger.d(
                TAG, getDeviceLabel() + " setVideoRotation when paused"
            )
            val posterLocal = posterView
            if (posterLocal != null && posterLocal.visibility == View.VISIBLE && posterLocal.width > 0) {
                val rate = posterLocal.height.toFloat() / posterLocal
                    .width
                updatePosterRate(rate)
            }
        }
    }

    /**
     * 设置音量 rtc + 文件
     * @param volume Float
     */
    override fun setVolume(volume: Float) {
        IoTLogger.d(TAG, getDeviceLabel() + " setVolume " + volume)
        // Stored as well, so the level carries over to the next player through start and
        // releasePlayer.
        _iotMediaPlayer?.setVolume(volume)
        this.volume = volume
    }

    override fun setWillNotDraw(willNotDraw: Boolean) {
        surfaceView?.setWillNotDraw(willNotDraw)
    }

    override fun setZOrderMediaOverlay(isMediaOverlay: Boolean) {
        surfaceView?.setZOrderMediaOverlay(isMediaOverlay)
    }

    /**
     * 开始播放
     */
    override fun start() {
        IoTLogger.i(
            TAG, getDeviceLabel() +
                    " call start. stopped=" + stopped + " player=" + _iotMediaPlayer
        )
        // Clears stopped even with no player, and returns if none is held.
        stopped = false
        val player = _iotMediaPlayer ?: return
        val isSdCard = seekParam?.isPlaySDCard == true
        // A paused SD-card stream is restarted by seeking to the param that pause moved to the
        // pause point, which builds a new RTC player.
        if (isSdCard && player.isPaused) {
            seekTo(seekParam)
        } else {
            // Resuming non-SD playback from pause hides the poster at once.
            if (inPlayback && !isSdCard && player.isPaused) {
                showPosterView(null)
            }
            player.start()
        }
        IoTLogger.d(
            TAG, getDeviceLabel() + " start muted=" +
                    playerParam.muted + " mVolume=" + volume
        )
        // Applied to the player captured at the start of this call.
        player.setVolume(volume)
        player.setVideoRotation(videoRotation)

    }

    override fun stop() {
        // The player's text is captured before release so the start and end log lines match.
        val tag = "${_iotMediaPlayer}"
        IoTLogger.i(TAG, getDeviceLabel() + " stop start $stopped $tag")
        // Returns if already stopped, so calling it twice is harmless. The retry path calls stop
        // and then prepare, which clears the flag again.
        if (stopped) {
            return
        }
        stopped = true
        removeRetryMessages("stop")
        // Cleared so getCurrentAbsoluteTime and pause do not act on an old range.
        seekParam = null
        try {
            // A failure during release is logged and does not stop the trace list from being
            // cleared.
            releasePlayer()
        } catch (e: Exception) {
            IoTLogger.e(TAG, getDeviceLabel() + " stop error, [" + e.message + "]")
        }
        clearTracePaths()
        IoTLogger.d(TAG, getDeviceLabel() + " stop end $tag")
    }

    /**
     * 界面大小变化被回调，且至少回调一次
     *
     * @param holder Surface的Holder
     * @param format Surface的格式
     * @param width  Surface的宽度
     * @param height Surface的高度
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        IoTLogger.i(
            TAG, getDeviceLabel() + " surfaceChanged, width = [" + width +
                    "], height = [" + height + "], holder=[" + holder + "], playStatus=[" +
                    _iotMediaPlayer?.getPlayStatus() + "],isStopped=" + stopped
        )
        // Only a prepared player, or one without a holder yet, is updated, and never after stop.
        _iotMediaPlayer?.apply {
            //已prepared，或还没有渲染surface
            if (isPrepared || surfaceHolder == null) {
                if (!stopped) {
                    //当前surfaceHolder发生改变,需要及时更新给player
                    if (holder != this@IoTPlayerCtrlImpl.surfaceView?.holder && this@IoTPlayerCtrlImpl.surface == null) {
                        IoTLogger.i(
                            TAG, "${getDeviceLabel()} setSurface $holder, " +
                                    "when surfaceChanged"
                        )
                        setSurfHolder(holder)
                    }
                    // Informs the native player that the surface changed, such as a new size.
                    native_polaris_updateSurface()
                }
            }
        }
        // The poster is laid out again for the new surface size.
        posterView?.let {
            if (it.visibility == View.VISIBLE && it.width > 0) {
                val rate = it.height.toFloat() / it.width
                updatePosterRate(rate)
            }
        }
    }

    /**
     * SurfaceView被创建时回调
     * @param holder Surface的Holder
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        IoTLogger.i(
            TAG, "${getDeviceLabel()} surfaceCreated, player=[$_iotMediaPlayer]," +
                    "surface isValid=[${surfaceView?.holder?.surface?.isValid}]," +
                    "playStatus=[${_iotMediaPlayer?.getPlayStatus()}],isStopped=" + stopped
        )
        // Nothing is attached after stop.
        if (stopped) {
            return
        }
        val player = _iotMediaPlayer
        // An unprepared player that already has a holder keeps it; an unprepared player without
        // one gets this holder.
        if (player == null || !player.isPrepared) {
            // 未prepared但已有渲染surface时不再设置
            if (_iotMediaPlayer?.surfaceHolder != null) {
                return
            }
        }
        IoTLogger.i(
            TAG, getDeviceLabel() + " setSurface " + holder + ", " +
                    "when surfaceCreated " + surface
        )

        // An external surface takes priority, so the holder is set only without one.
        if (this.surface == null) {
            _iotMediaPlayer?.setSurfHolder(holder)
        }
    }

    /**
     * SurfaceView被销毁时回调
     * @param holder Surface的Holder
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        IoTLogger.i(
            TAG, getDeviceLabel() + " holder surfaceDestroyed, holder=" + holder +
                    " " + _iotMediaPlayer?.surfaceHolder
        )
        // The player drops the holder only if the destroyed one is its own and no external surface
        // is in use, so it does not keep a holder whose surface is gone.
        _iotMediaPlayer?.let { player ->
            if (holder == player.surfaceHolder && surface == null) {
                player.setSurfHolder(null)
            }
        }
    }

    /**
     * 切换码流通道， 如果业务需要自己获取playUrl
     * 需要再次调用堆栈提供的获取playUrl接口，且带上切换后的streamChannelId
     *
     * @param streamChannelId 码流通道的ID
     */
    override fun switchStreamChannel(streamChannelId: Int) {
        IoTLogger.i(
            TAG, getDeviceLabel() + " switchStreamType: " + streamChannelId
        )
        // Only the data source is updated; this method does not restart playback.
        dataSource?.setStreamChannelId(streamChannelId)
    }

    /**
     * 切换主子码流类型
     * @param streamType 主子码流类型 @see IoTStreamTypeEnum
     */
    @Deprecated("deprecated", replaceWith = ReplaceWith("use switchStreamChannel(Int)"))
    override fun switchStreamType(streamType: IoTStreamTypeEnum) {
        // Passes the enum's type value as the channel id.
        this.switchStreamChannel(streamType.type)
    }

    override fun switchVideoDecodeMode() {
        // Toggles between hardware and software decoding, then rebuilds the SurfaceView on the UI
        // thread. The current player is not rebuilt, and the new mode applies to the next
        // createPlayer.
        videoDecodeMode = if (videoDecodeMode == VideoDecodeModeEnum.HARDWARE) {
            VideoDecodeModeEnum.SOFTWARE
        } else VideoDecodeModeEnum.HARDWARE
        IoTLogger.i(
            TAG, getDeviceLabel() + " switchVideoDecodeMode: " + videoDecodeMode
        )
        ThreadManager.runOnUiThread { resetSurfaceView() }
    }

}

// 播放中回放
private const val MSG_RETRY_PLAY = 1

// 播放错误
private const val MSG_ERROR_RETRY_PLAY = 2
