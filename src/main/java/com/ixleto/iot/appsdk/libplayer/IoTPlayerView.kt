/*
 * Hosts the player's render surface and poster image inside a FrameLayout, answers the player
 * controller's data-source queries from the device info given to init, and turns touch gestures
 * into controller calls. The controller is created on the first read of playerCtrl and is handed
 * this view as its data source. It later gives back its surface and poster views through
 * onSurfaceViewInit. init, getLivePlayLimit and getRtcLiveStrategy each block the calling thread
 * for up to two seconds on a Semaphore while a GlobalScope coroutine fetches data, and the results
 * are cached in fields. Single-finger events go through a GestureDetector plus delayed Handler
 * messages to tell taps, double taps and drags apart. Two-finger events become pinch ratios.
 */
package com.ixleto.iot.appsdk.libplayer

import android.content.Context
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.SurfaceView
import android.widget.FrameLayout
import android.widget.ImageView
import com.ixleto.MediaPlayer.POLARISMediaPlayer
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libcommon.config.IoTServiceHostMgr
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libcommon.utils.MobileAgentUtils
import com.ixleto.iot.appsdk.libaccount.SpecialUserEntityMgr
import com.ixleto.iot.appsdk.libaccount.UserEntityMgr
import com.ixleto.iot.appsdk.libaccount.enums.UserEntityEnum
import com.ixleto.iot.appsdk.libplayback.DeviceCurrentServiceCacheMgr
import com.ixleto.iot.appsdk.libplayback.model.DeviceCurrentServiceRsp
import com.ixleto.iot.appsdk.libplayer.constants.PlayerConfigConstants
import com.ixleto.iot.appsdk.libplayer.enums.ChannelModeEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerTypeEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTStreamTypeEnum
import com.ixleto.iot.appsdk.libplayer.enums.VideoDecodeModeEnum
import com.ixleto.iot.appsdk.libplayer.enums.VideoScaleTypeEnum
import com.ixleto.iot.appsdk.libplayer.model.DataChannelParams
import com.ixleto.iot.appsdk.libplayer.model.IoTDeviceInfo
import com.ixleto.iot.appsdk.libplayer.model.IoTPlayerViewInitParam
import com.ixleto.iot.appsdk.libplayer.model.ThingCodecInfo
import com.ixleto.iot.appsdk.libsignaling.signaling.AbstractSignalingProtocol
import com.ixleto.iot.appsdk.libsignaling.signaling.LanLinkSignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SpecialSignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.util.SignalingHelper
import com.ixleto.iot.appsdk.libuserdevicemgr.CacheDataPreload
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceEntityEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceSDKAbilityEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.ThingPropertyEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.model.LivePlayDurationLimit
import com.ixleto.iot.appsdk.libuserdevicemgr.model.PlayStrategy
import com.ixleto.iot.appsdk.libuserdevicemgr.model.PlayStrategyItem
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.abs
import kotlin.math.sqrt
import kotlin.system.measureTimeMillis
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

/**
 * Implements the surface callback so the controller can hand over its views, and the data-source
 * interface so the controller can pull codecs, strategies, URLs and flags derived from the stored
 * device info and init parameters.
 */
class IoTPlayerView @JvmOverloads constructor(
    private val mContext: Context, attrs: AttributeSet? = null
): FrameLayout(mContext, attrs),
    IoTPlayerCtrlInterface.SurfaceViewInitCallback,
    IoTPlayerDataSource {
    companion object {
        private const val TAG = "IoTPlayerView"

        /**
         * Held in the companion object, so every view instance shares one getter, created on its
         * first use in getPlayUrl.
         */
        private val playbackUrlGetter: PlaybackUrlGetter by lazy {
            PlaybackUrlGetter()
        }

        @JvmStatic
        fun getPlayerVersion(): String {
            return POLARISMediaPlayer.getVersion()
        }

        /**
         * Returns the TalkAudioCodec property when it is a non-empty String, otherwise the
         * main-stream audio codec from getDeviceAudioCodec, which may itself come from CodecList.
         * Returns null when device info or its property map is null, and a non-String property
         * counts as missing.
         */
        internal fun getDeviceTalkAudioCodec(deviceInfo: IoTDeviceInfo?): String? {
            var audioCodec: String? = null
            if (deviceInfo != null) {
                val thingProperties = deviceInfo.thingProperties
                if (thingProperties != null) {
                    val mainAudioCodec = getDeviceAudioCodec(deviceInfo)
                    val property = thingProperties[ThingPropertyEnum.TalkAudioCodec.identifier]
                    if (property is String) {
                        audioCodec = property
                    }

                    return if (audioCodec != null && audioCodec!!.isNotEmpty()) audioCodec else mainAudioCodec
                }
            }
            return null
        }

        /**
         * Reads only the TalkVideoCodec property, with no fallback to the playback codecs; a
         * missing or non-String value gives null.
         */
        internal fun getDeviceTalkVideoCodec(deviceInfo: IoTDeviceInfo?): String? {
            var videoCodec: String? = null
            if (deviceInfo != null) {
                val thingProperties = deviceInfo.thingProperties
                if (thingProperties != null) {
                    val property = thingProperties[ThingPropertyEnum.TalkVideoCodec.identifier]
                    if (property is String) {
                        videoCodec = property
                    }
                }
            }
            return videoCodec
        }

        internal fun getDeviceVideoCodec(deviceInfo: IoTDeviceInfo?, streamChannelId: Int = IoTStreamTypeEnum.MAIN.type): String? {
            var videoCodec: String? = null
            if (deviceInfo != null) {
                // CodecList is tried first and wins whenever it names a codec for this lens and
                // channel; the plain properties are used only when it is absent, empty or has no
                // match.
                deviceInfo.thingProperties?.let { deviceProperty ->
                    val codecList = deviceProperty[ThingPropertyEnum.CodecList.identifier] as? String
                    //先通过codecList获取动态协商的结果
                    if(!codecList.isNullOrEmpty()){
                        val thingCodecInfoAll = JsonUtils.parseJson(codecList, ThingCodecInfo::class.java)
                        // A null lensId is compared as 0, because the elvis operator binds tighter
                        // than ==. The lens entry is picked first, then the channel whose Id
                        // equals streamChannelId.
                        val codec = thingCodecInfoAll?.Lens?.find {
                            deviceInfo.lensId ?:0== it.Id
                        }?.Channel?.find { streamChannelId == it.Id }?.VideoCodec
                        if(codec != null) return codec
                    }
                    //codecList中未找到时再读取设备属性中的编码
                    val mainVideoCodec = deviceProperty[ThingPropertyEnum.VideoCodec.identifier] as? String
                    val second = deviceProperty[ThingPropertyEnum.SubVideoCodec.identifier] as? String
                    // The main stream uses VideoCodec; any other channel uses SubVideoCodec and
                    // falls back to VideoCodec when that is null or empty. For example, a sub
                    // channel with SubVideoCodec "" resolves to the VideoCodec value.
                    videoCodec = second
                    if (streamChannelId == IoTStreamTypeEnum.MAIN.type) {
                        videoCodec = mainVideoCodec
                    }
                    videoCodec = if (videoCodec != null && videoCodec!!.isNotEmpty()) videoCodec else mainVideoCodec
                }
            }
            return videoCodec
        }

        /**
         * 获取音频编码格式
         * @param deviceInfo 设备信息
         * @param streamChannelId 视频的码流通道，具体取值范围是[IoTStreamTypeEnum]
         */
        internal fun getDeviceAudioCodec(deviceInfo: IoTDeviceInfo?, streamChannelId: Int = IoTStreamTypeEnum.MAIN.type): String? {
            var audioCodec: String? = null
            if (deviceInfo != null) {
                val thingProperties = deviceInfo.thingProperties
                if (thingProperties != null) {
                    val audioCodecValue = thingProperties[ThingPropertyEnum.AudioCodec.identifier] as? String
                    val subAudioCodecValue = thingProperties[ThingPropertyEnum.SubAudioCodec.identifier]
                    val v = if (subAudioCodecValue is String && subAudioCodecValue.isNotEmpty()) subAudioCodecValue else null
                    // The default is AudioCodec. A non-main channel switches to SubAudioCodec only
                    // when that property is a non-empty String.
                    audioCodec = audioCodecValue
                    if (streamChannelId == IoTStreamTypeEnum.MAIN.type) {
                        audioCodec = audioCodecValue
                    } else if (v != null && v.isNotEmpty()) {
                        audioCodec = v
                    }

                    // A missing or non-String CodecList is treated as empty, so the property-based
                    // value from above is returned.
                    val codecList = thingProperties[ThingPropertyEnum.CodecList.identifier] as? String  ?: ""
                    if(codecList.isNotEmpty()){
                        var audioCodecT:String? = null
                        val thingCodecInfoAll = JsonUtils.parseJson(codecList, ThingCodecInfo::class.java)
                        val codec = thingCodecInfoAll?.Lens?.find {
                            deviceInfo.lensId ?:0 == it.Id
                        }
                        val codecChannel = codec?.Channel?.find { streamChannelId == it.Id }
                        audioCodecT = codecChannel?.AudioCodec
                        if(audioCodecT != null)return audioCodecT
                    }
                }
            }
            return audioCodec
        }
    }

    // use a click event to deal with single click in same time
    private val touchHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                performClick()
            }
        }
    }

    /**
     * Receives only single-pointer events from onTouchEvent. The codes sent to viewTouchEvent are
     * 0 on finger up, 1 when a fresh down is cut short by a scroll, fling or second finger, 2 for
     * scroll and 3 for double tap.
     */
    private val gestureDetector: GestureDetector =
        GestureDetector(mContext, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent): Boolean {
                IoTLogger.d(TAG, "onDoubleTap")
                // remove single tap message to avoid click event
                if (touchHandler.hasMessages(1)) {
                    touchHandler.removeMessages(1)
                }

                mPlayerCtrl?.viewTouchEvent(3, PointF(e.x, e.y), PointF(e.x, e.y))
                return super.onDoubleTap(e)
            }

            override fun onFling(
                e1: MotionEvent?,
                e2: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                // reset single click message
                if (touchHandler.hasMessages(0) && pendingTouchEvent != null) {
                    touchHandler.removeMessages(0)
                    mPlayerCtrl?.viewTouchEvent(
                        1,
                        PointF(pendingTouchEvent!!.x, pendingTouchEvent!!.y),
                        PointF(pendingTouchEvent!!.x, pendingTouchEvent!!.y)
                    )
                }

                return super.onFling(e1, e2, velocityX, velocityY)
            }

            override fun onScroll(
                e1: MotionEvent?,
                e2: MotionEvent,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                // reset single click message
                if (touchHandler.hasMessages(0) && pendingTouchEvent != null) {
                    touchHandler.removeMessages(0)

                    mPlayerCtrl?.viewTouchEvent(
                        1,
                        PointF(pendingTouchEvent!!.x, pendingTouchEvent!!.y),
                        PointF(pendingTouchEvent!!.x, pendingTouchEvent!!.y)
                    )
                }
                // gestureDetector runs before onTouchEvent updates mPreX/mPreY, so the start point
                // is the previous event's position. For example, a previous move at (100,50) and
                // the current one at (110,50) send code 2 from (100,50) to (110,50).
                mPlayerCtrl?.viewTouchEvent(2, PointF(mPreX, mPreY), PointF(e2.x, e2.y))
                return super.onScroll(e1, e2, distanceX, distanceY)
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                IoTLogger.d(TAG, "onSingleTapUp")
                // to avoid double tap
                touchHandler.sendEmptyMessageDelayed(1, 250)
                return super.onSingleTapUp(e)
            }
        })
    private var surfaceView: SurfaceView? = null
    private var posterView: ImageView? = null
    // 设备信息
    private var deviceInfo: IoTDeviceInfo? = null
    private var deviceSession: IoTDeviceSession? = null

    /**
     * Double-checked creation, locked on the class object and therefore shared across all
     * instances. The data source is set before initRenderView so the controller can query this
     * view during render setup.
     */
    val playerCtrl: IoTPlayerCtrl?
        get() {
            if (mPlayerCtrl == null) {
                synchronized(IoTPlayerView::class.java) {
                    if (mPlayerCtrl == null) {
                        mPlayerCtrl = IoTPlayerDelegateHandler.getController(mContext, this)
                        mPlayerCtrl!!.setPlayerDataSource(this)
                        mPlayerCtrl!!.initRenderView(mContext)
                        IoTLogger.i(TAG, "${getDeviceKey()} get player controller")
                    }
                }
            }
            return mPlayerCtrl
        }

    // 默认前端不缓存
    private var preRecordEnabled = false

    private var poster: Drawable? = null

    private var enabledPreloadLive = false

    var deviceSupportPauseVod = false

    private var playStrategy: PlayStrategy? = null
    /**
     * null means the limit has not been loaded yet. init may preset it from the init parameters,
     * which skips the lookup in getLivePlayLimit.
     */
    private var livePlayDuration: Int? = null

    private var dianYun = false

    private var externalRenderer = false

    private var dataChannelParams: DataChannelParams? = null

    /**
     * Last single-finger position, used as the start point of the next scroll (code 2); also reset
     * to the remaining finger when one of two fingers lifts.
     */
    var mPreX = 0f
    var mPreY = 0f
    /**
     * Copy of the latest single-finger ACTION_DOWN, made with MotionEvent.obtain, whose position
     * is sent with code 1.
     */
    private var pendingTouchEvent: MotionEvent? = null
    private var videoDecodeMode: VideoDecodeModeEnum = VideoDecodeModeEnum.HARDWARE
    private var mPlayerCtrl: IoTPlayerCtrl? = null
    private var liveChannel: ChannelModeEnum = ChannelModeEnum.NONE
    private var streamChannelId = IoTStreamTypeEnum.MAIN.type
    private var scaleType = VideoScaleTypeEnum.FitCenter

    // 默认开启手势控制
    var touchEnabled = true
    /**
     * Finger spacing at the last reported pinch, used as the denominator for the next ratio.
     */
    private var pinchDistance = 1.0f

    /**
     * Inserted at index 0 so the render surface stays beneath the poster container and any other
     * children.
     */
    fun addRenderView(view: SurfaceView?) {
        IoTLogger.i(TAG, "${getDeviceKey()} addRenderView $view to ${this.hashCode()}")

        addView(view, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
    }

    /**
     * Only the first non-null image view is kept; later calls add nothing. A poster drawable set
     * earlier is applied at once (visible, FIT_XY); otherwise the view starts hidden with
     * FIT_CENTER. It is wrapped in its own FrameLayout appended above the render view.
     */
    fun addPosterView(b: ImageView?) {
        IoTLogger.i(TAG, "${getDeviceKey()} addPosterView $b to ${this.hashCode()}")
        b ?: return
        if (posterView == null) {
            posterView = b
            val layoutParams  = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER)
            val poster = this.poster
            if (poster != null) {
                setPoster(poster)
            } else {
                b.scaleType = ImageView.ScaleType.FIT_CENTER
                b.visibility = GONE
            }
            val layTemp = FrameLayout(context)
            layTemp.addView(b, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
            addView(layTemp, layoutParams)
        }
    }

    private fun getDeviceKey(): String {
        // Log prefix of the form deviceName_lensId, with lens 0 when lensId is null; with no
        // device info it reads "null_0".
        return "${deviceInfo?.deviceName}_${deviceInfo?.lensId ?: 0}"
    }

    // region interface
    override fun enableLoadingAnimation(): Boolean {
        return true
    }

    override fun enableRetry(): Boolean {
        return true
    }

    override fun getAudioCodec(streamId: Int?): String? {
        // A null streamId falls back to the view's current streamChannelId, which
        // setStreamChannelId can change.
        return getDeviceAudioCodec(deviceInfo, streamId ?: streamChannelId)
    }

    override fun getDataChannelParams(): DataChannelParams? {
        return dataChannelParams
    }

    override fun getDeviceName(): String {
        return deviceInfo?.deviceName ?: ""
    }

    override fun getHeaders(): Map<String, String> {
        return MobileAgentUtils.getMobileAgentHeaders(mContext)
    }

    override fun getLensCount(): Int {
        val lensCount = deviceInfo?.thingProperties?.get(ThingPropertyEnum.LensCount.identifier) as? Int
        IoTLogger.d(TAG, "${getDeviceKey()} getLensCount lensCount=$lensCount")
        // The property counts only if stored as an Int; anything else, or no device info, gives 1.
        return lensCount ?: 1
    }

    override fun getLensId(): Int? {
        return deviceInfo?.lensId
    }

    override fun getLiveChannel(): ChannelModeEnum {
        // Reset to NONE on every call, so without a session the answer is NONE rather than a stale
        // value.
        liveChannel = ChannelModeEnum.NONE
        if (deviceSession != null) {
            liveChannel = deviceSession!!.getLiveChannel(true)
        }
        IoTLogger.d(TAG, "${getDeviceKey()} get live channel = $liveChannel")
        return liveChannel
    }

    override fun getLivePlayLimit(): Int {
        // Without device info it returns the default 5 * 60 (300) and caches nothing.
        val deviceInfo = deviceInfo ?: return 5 * 60
        //首次调用
        IoTLogger.d(TAG, "${getDeviceKey()} getLivePlayLimit start limit=${livePlayDuration}")
        val beginTs = System.currentTimeMillis()
        // Only the first call does the lookup. It blocks the caller for at most 2 seconds while
        // two parallel requests run on Dispatchers.IO.
        if (livePlayDuration == null) {
            val isSpecialDevice = deviceInfo.isSpecialDevice()
            val latch = Semaphore(0)
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val task1 = async {
                        // Special devices skip the service-status request, so their result is
                        // never treated as paid.
                        return@async if (isSpecialDevice) {
                            null
                        } else {
                            DeviceCurrentServiceCacheMgr.request(mapOf<String, String>("iotId" to deviceInfo.iotId))
                        }
                    }
                    //获取用户的直播时长限制
                    val task2 = async {
                        // Resumes exactly once from either callback; errors resume with a default
                        // LivePlayDurationLimit so awaitAll does not fail.
                        return@async suspendCoroutine<LivePlayDurationLimit> {
                            val listener = object: OnResultListener<String> {
                                override fun onResult(result: String?) {
                                    val value =
                                        JsonUtils.parseJson(result, LivePlayDurationLimit::class.java)
                                    it.resume(value ?: LivePlayDurationLimit())
                                }

                                override fun onError(error: IoTSDKError) {
                                    it.resume(LivePlayDurationLimit())
                                }
                            }
                            if (isSpecialDevice) {
                                SpecialUserEntityMgr.getUserEntity(
                                    UserEntityEnum.LIVE_PLAY_DURATION_LIMIT,
                                    listener
                                )
                            } else {
                                UserEntityMgr.getUserEntity(
                                    UserEntityEnum.LIVE_PLAY_DURATION_LIMIT,
                                    listener
                                )
                            }
                        }
                    }
                    val list = awaitAll(task1, task2)

                    val deviceRspStatus = (list[0] as? IoTResponse)?.data as? DeviceCurrentServiceRsp
                    // Status 1 selects payLiveDuration; any other status, or no response, selects
                    // liveDuration.
                    val isVip = deviceRspStatus?.status == 1
                    val durationLimit = list[1] as? LivePlayDurationLimit
                    livePlayDuration = if (isVip) {
                        durationLimit?.payLiveDuration
                    } else {
                        durationLimit?.liveDuration
                    }
                } catch (ignored: Throwable) {
                    IoTLogger.e(TAG, "${getDeviceKey()} getLivePlayLimit", ignored)
                } finally {
                    // Released on success and on failure, so a failed lookup lets the caller
                    // continue at once with the default.
                    latch.release()
                }
            }
            try {
                latch.tryAcquire(2, TimeUnit.SECONDS)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
        // After a timeout, 300 is stored here, but the still-running coroutine may overwrite it
        // later, so later calls can return the fetched value.
        if (livePlayDuration == null) {
            livePlayDuration = 5 * 60
        }
        IoTLogger.d(TAG, "${getDeviceKey()} getLivePlayLimit take ${System.currentTimeMillis() - beginTs}ms mLiveDurationLimit=${livePlayDuration}")
        return livePlayDuration ?: (5 * 60)
    }

    override fun getNoisyMode(): Int {
        return 1
    }

    override fun getPlayOption(): String {
        return ""
    }

    override fun getPlayUrl(
        seekParam: IoTPlayerSeekParam,
        callback: (String) -> Unit
    ) {
        // Without device info the callback runs synchronously with an empty string; otherwise it
        // runs later on a coroutine thread, not the caller's thread.
        val deviceInfo = deviceInfo ?: return callback.invoke("")
        IoTLogger.d(TAG, "${getDeviceKey()} prepare, play url before beginTime :$seekParam ")
        GlobalScope.launch {
            val data = mapOf("seekParam" to seekParam, "deviceInfo" to deviceInfo)
            // Devices with the join-lens-stream ability resolve through request with a map of the
            // seek parameter and device info; others use fetchPlayUrl. A null URL is passed on as
            // "".
            val url = if (isSupportJoinLensStream()) {
                playbackUrlGetter.request(data)
            } else {
                playbackUrlGetter.fetchPlayUrl(deviceInfo, seekParam)
            }
            callback.invoke(url ?: "")
        }
    }

    override fun getPlayerBufferStrategy(): String {
        return ""
    }

    override fun getPlayerLogLevel(): Int {
        // 0 when player logging is enabled in PlayerConfigConstants, otherwise 4.
        val logLevel = if (PlayerConfigConstants.ENABLE_MEDIA_PLAYER_LOG) 0 else 4
        IoTLogger.i(TAG, "getPlayerLogLevel level=$logLevel")
        return logLevel
    }

    override fun getPlayerType(
        beginTime: Long,
        liveChannel: ChannelModeEnum
    ): IoTPlayerTypeEnum {
        // A positive beginTime selects the standard player; zero or negative selects RTC.
        // liveChannel is only logged.
        val ret =
            if (beginTime > 0) IoTPlayerTypeEnum.PLAYER_STANDARD else IoTPlayerTypeEnum.PLAYER_RTC
        IoTLogger.d(TAG, "${getDeviceKey()} Player type=$ret, beginTime=$beginTime, liveChannel=$liveChannel")
        return ret
    }

    override fun getProductKey(): String {
        return deviceInfo?.productKey ?: ""
    }

    override fun getReqId(): String {
        // reqId starts empty, so the check always passes and each call returns a new sequence
        // number from SignalingHelper.
        var reqId = ""
        if (TextUtils.isEmpty(reqId)) {
            reqId = SignalingHelper.getUniqueSeq().toString()
            IoTLogger.d(TAG, "${getDeviceKey()} Use inner request id, id = $reqId")
        }
        return reqId
    }

    /**
     * 获取直播策略
     */
    @Synchronized
    override fun getRtcLiveStrategy(): PlayStrategy? {
        val deviceInfo = deviceInfo ?: return null
        IoTLogger.d(TAG, "${getDeviceKey()} getRtcLiveStrategy start ${deviceInfo.isLanDevice()}")
        // LAN devices get a fixed single P2P strategy without any request.
        if (deviceInfo.isLanDevice()) {
            return PlayStrategy(
                mutableListOf(
                    PlayStrategyItem(
                        "P2P",
                        1,
                        10,
                        600,
                        3,
                        250,
                        0
                    )
                ), null
            )
        }
        val beginTs = System.currentTimeMillis()
        // Fetched only while nothing is cached and the device supports P2P. A timeout or error
        // leaves playStrategy null, so the next call tries again; non-P2P devices without a cache
        // get null.
        if (playStrategy == null && deviceInfo.isSupportP2P()) {
            val latch = Semaphore(0)
            GlobalScope.launch {
                IoTPlayPreConnectMgr.getDeviceEntity(deviceInfo, DeviceEntityEnum.LIVE_PLAY_STRATEGY, object :
                    OnResultListener<String> {
                    override fun onResult(result: String?) {
                        playStrategy = JsonUtils.parseJson(result, PlayStrategy::class.java)
                        latch.release()
                    }

                    override fun onError(error: IoTSDKError) {
                        latch.release()
                    }

                })
            }
            try {
                latch.tryAcquire(2, TimeUnit.SECONDS)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
        IoTLogger.d(TAG, "${getDeviceKey()} getRtcLiveStrategy take ${System.currentTimeMillis() - beginTs} $playStrategy")
        // Returns a data-class copy with fresh mutable lists, so callers changing the lists do not
        // alter the cached strategy.
        return playStrategy?.copy(playStrategy?.strategies?.toMutableList(), playStrategy?.preConnect?.toMutableList())
    }

    @Synchronized
    override fun getRtcPlaybackStrategy(): PlayStrategy? {
        // Same strategy as live. @Synchronized is reentrant, so the nested synchronized call does
        // not deadlock.
        return getRtcLiveStrategy()
    }

    override fun getScaleType(): VideoScaleTypeEnum {
        return scaleType
    }

    override fun getSignalingProtocol(): AbstractSignalingProtocol {
        // The special check comes first, so a device reporting both special and LAN uses the
        // special protocol.
        if (deviceInfo?.isSpecialDevice() == true) {
            return SpecialSignalingDeviceMgr
        }
        if (deviceInfo?.isLanDevice() == true) {
            return LanLinkSignalingDeviceMgr
        }
        return SignalingDeviceMgr
    }

    override fun getStreamChannelId(): Int {
        return streamChannelId
    }

    override fun getStunUrl(): String {
        // Empty for LAN devices or when no device info is set; otherwise the STUN host matches the
        // device's service family.
        val deviceInfo = deviceInfo ?: return ""
        if (!deviceInfo.isLanDevice()) {
            return if (deviceInfo.isSpecialDevice()) {
                IoTServiceHostMgr.SPECIAL_SERVICE_STUN
            } else {
                IoTServiceHostMgr.SERVICE_STUN
            }
        }
        return ""
    }

    override fun getTalkAudioCodec(): String? {
        return getDeviceTalkAudioCodec(deviceInfo)
    }

    override fun getTalkVideoCodec(): String? {
        return getDeviceTalkVideoCodec(deviceInfo)
    }

    override fun getVideoCodec(streamId: Int?): String? {
        return getDeviceVideoCodec(deviceInfo, streamId ?: streamChannelId)
    }

    override fun getVideoDecodeMode(): VideoDecodeModeEnum {
        return videoDecodeMode
    }


    override fun getVoiceGain(): Float {
        return 0.0f
    }

    override fun getVolumeVal(): Float {
        return 1.0f
    }

    fun init(initParam: IoTPlayerViewInitParam) {
        // Replaces every setting and creates a new IoTDeviceSession. Data-source answers stay
        // generic until this runs.
        preRecordEnabled = initParam.preRecord
        videoDecodeMode = initParam.videoDecodeMode
        deviceInfo = initParam.playDeviceInfo
        streamChannelId = initParam.streamChannelId
        poster = initParam.poster
        enabledPreloadLive = initParam.enabledPreloadLive
        livePlayDuration = initParam.livePlayDuration
        deviceSupportPauseVod = initParam.deviceSupportPauseVod
        dianYun = initParam.isDianYun
        externalRenderer = initParam.externalRenderer
        scaleType = initParam.scaleType
        dataChannelParams = initParam.dataChannelParams
        deviceSession = IoTDeviceSession(initParam.playDeviceInfo)
        IoTLogger.i(TAG, "${getDeviceKey()} init, decodeMode=${videoDecodeMode} streamChannelId=$streamChannelId deviceInfo=${JsonUtils.toJsonString(deviceInfo)}")
        // 如果设备属性为空，需要同步预取属性
        deviceInfo?.also {
            // With an empty property map, the calling thread blocks up to 2 seconds for the
            // preload on Dispatchers.IO. The tryAcquire result is ignored, so after a timeout init
            // returns while the properties may still be empty.
            if (it.thingProperties.isEmpty()) {
                val latch = Semaphore(0)
                GlobalScope.launch(Dispatchers.IO) ThingPropertiesPreloader@ {
                    val time = measureTimeMillis {
                        CacheDataPreload.preloadThingProperties(it)
                    }
                    IoTLogger.d(TAG, "Load property take ${time}ms")
                    latch.release()
                }
                latch.tryAcquire(2, TimeUnit.SECONDS)
            }
        }
    }

    override fun isApMode(): Boolean {
        return deviceInfo?.isApMode ?: false
    }

    override fun isDianYun(): Boolean {
        return dianYun
    }

    override fun isEnabledPreloadLive(): Boolean {
        return enabledPreloadLive
    }

    override fun isExternalRenderer(): Boolean {
        return externalRenderer
    }

    override fun isLanDevice(): Boolean {
        return deviceInfo?.isLanDevice() ?: false
    }


    override fun isSupportDataChannel(): Boolean {
        // Each ability check treats missing device info as false.
        val supportDataChannel = deviceInfo?.isSupportSDKAbility(DeviceSDKAbilityEnum.SDK_ABILITY_DATA_CHANNEL)
        IoTLogger.d(TAG, "${getDeviceKey()} supportDataChannel $supportDataChannel")
        return supportDataChannel == true
    }

    override fun isSupportJoinLensStream(): Boolean {
        val joinLensStream = deviceInfo?.isSupportSDKAbility(DeviceSDKAbilityEnum.SDK_ABILITY_JOIN_LENS_STREAM)
        IoTLogger.d(TAG, "${getDeviceKey()} joinLensStream=$joinLensStream")
        return joinLensStream == true
    }

    override fun isSupportP2PTalk(): Boolean {
        val p2pTalk = deviceInfo?.isSupportSDKAbility(DeviceSDKAbilityEnum.SDK_ABILITY_P2P_TALK)
        IoTLogger.d(TAG, "${getDeviceKey()} p2pTalk=$p2pTalk")
        return p2pTalk == true
    }

    override fun isSupportPauseVod(): Boolean {
        return deviceSupportPauseVod
    }

    override fun isSupportSigCompressData(): Boolean {
        val compressData = deviceInfo?.isSupportCompressData()
        IoTLogger.d(TAG, "${getDeviceKey()} isSupportCompressData $compressData")
        return compressData == true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        IoTLogger.i(TAG, "${getDeviceKey()} onAttachedToWindow $mPlayerCtrl")
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        IoTLogger.i(TAG, "${getDeviceKey()} onDetachedFromWindow $mPlayerCtrl")
        // Stops playback when the view leaves the window; the controller instance is kept, so a
        // later attach does not recreate it.
        mPlayerCtrl?.stop()
    }

    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        super.onSizeChanged(w, h, oldW, oldH)
        IoTLogger.d(TAG,
                "${getDeviceKey()} onSizeChanged,w:" + w + ",h:" + h + ",oldw:" + oldW + ",oldH:" + oldH + ",surface:" + surfaceView)

    }

    override fun onSurfaceViewInit(surfaceView: SurfaceView?, posterView: ImageView?) {
        // Removes the previous surface before adding the new one at index 0; addPosterView adds a
        // poster only the first time.
        if (this.surfaceView != null) {
            removeView(this.surfaceView)
        }
        addRenderView(surfaceView)

        addPosterView(posterView)

        this.surfaceView = surfaceView
    }

    override fun onSurfaceViewRemove(surfaceView: SurfaceView?) {
        // Removes the view only from this layout; the surfaceView field keeps its reference.
        surfaceView?.also {
            removeView(surfaceView)
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // With touch disabled, FrameLayout's default handling applies. Otherwise the method
        // returns true so the rest of the gesture keeps arriving.
        if (!touchEnabled) {
            return super.onTouchEvent(ev)
        }
        val action = ev.actionMasked
        val pointerCount = ev.pointerCount
        if (pointerCount == 1) {
            gestureDetector.onTouchEvent(ev)
        }
        when (pointerCount) {
            1 -> {
                when (action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Posts the 250 ms marker checked by scroll, fling and second-finger
                        // handling, and keeps a copy of the down event for code 1.
                        touchHandler.sendEmptyMessageDelayed(0, 250)
                        pendingTouchEvent = MotionEvent.obtain(ev)
                        mPreX = ev.x
                        mPreY = ev.y
                    }
                    MotionEvent.ACTION_MOVE -> {
                        mPreX = ev.x
                        mPreY = ev.y
                    }
                    MotionEvent.ACTION_UP -> {
                        val x = ev.x
                        val y = ev.y
                        // Code 0 is sent on every single-finger up, including taps also reported
                        // later as clicks or double taps.
                        mPlayerCtrl?.viewTouchEvent(0, PointF(x, y), PointF(x, y))
                    }
                }
            }
            // Only exactly two pointers are handled; three or more fingers are ignored.
            2 -> {
                // A second finger within 250 ms of the down cancels the marker and sends code 1 at
                // the original down position.
                if (touchHandler.hasMessages(0) && pendingTouchEvent != null) {
                    // reset single click message
                    touchHandler.removeMessages(0)
                    val x = pendingTouchEvent!!.x
                    val y = pendingTouchEvent!!.y
                    mPlayerCtrl?.viewTouchEvent(1, PointF(x, y), PointF(x, y))
                }
                when (action) {
                    MotionEvent.ACTION_POINTER_DOWN -> {
                        val x = ev.getX(0) - ev.getX(1)
                        val y = ev.getY(0) - ev.getY(1)
                        // Sets the starting spacing; fingers at (0,0) and (30,40) give 50.
                        pinchDistance = sqrt((x * x + y * y).toDouble()).toFloat()
                    }
                    MotionEvent.ACTION_POINTER_UP -> {
                        val idx = ev.actionIndex
                        // actionIndex is the lifting finger, so the other index (1 - idx) becomes
                        // the new scroll start point.
                        mPreX = ev.getX(if (idx == 0) 1 else 0)
                        mPreY = ev.getY(if (idx == 0) 1 else 0)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val sx = (ev.getX(0) + ev.getX(1)) / 2f
                        val sy = (ev.getY(0) + ev.getY(1)) / 2f
                        val x = ev.getX(0) - ev.getX(1)
                        val y = ev.getY(0) - ev.getY(1)
                        val distance = sqrt((x * x + y * y).toDouble()).toFloat()
                        // The ratio is relative to the last reported spacing. For example, 50 to
                        // 55 gives 1.1, which is sent with the midpoint and becomes the new
                        // baseline.
                        val ratio = distance / pinchDistance
                        mPlayerCtrl?.let {
                            // Changes of 1% or less are not sent and do not move the baseline, so
                            // small moves accumulate: 50 to 50.4 gives 1.008 and sends nothing.
                            if (abs((ratio - 1).toDouble()) > 0.01) {
                                IoTLogger.d(TAG, "${getDeviceKey()} ACTION_MOVE:$ratio")
                                it.viewTouchPinch(ratio, PointF(sx, sy))
                                pinchDistance = distance
                            }
                        }
                    }
                }
            }
        }
        return true
    }

    override fun preRecord(): Boolean {
        return preRecordEnabled
    }

    //endregion

    override fun retry(): Int {
        // Delegates to the session created by init; -1 means init has not been called.
        deviceSession?.also {
            return it.retry()
        }
        return -1
    }

    override fun setEnabledPreloadLive(enabled: Boolean) {
        this.enabledPreloadLive = enabled
    }

    override fun setPoster(drawable: Drawable) {
        IoTLogger.d(TAG, "setPoster drawable=$drawable mPosterImageView=$posterView")
        // Stored first so a poster view added later picks it up; an existing view is shown at
        // once, stretched with FIT_XY.
        poster = drawable
        posterView?.let {
            it.setImageDrawable(drawable)
            it.visibility = VISIBLE
            it.scaleType = ImageView.ScaleType.FIT_XY
        }
    }

    override fun setStreamChannelId(streamChannelId: Int) {
        // Changes only later codec lookups that pass a null streamId.
        this.streamChannelId = streamChannelId
    }

    override fun setVisibility(visibility: Int) {
        // Also sets the surface view's own visibility before the layout's.
        surfaceView?.visibility = visibility
        super.setVisibility(visibility)
    }

    fun setZOrderMediaOverlay(isMediaOverlay: Boolean) {
        // Does nothing until a surface has been received through onSurfaceViewInit.
        surfaceView?.setZOrderMediaOverlay(isMediaOverlay)
    }
}
