/*
 * Streams local audio, and camera video when allowed, to one IoT device over RTC channels, and
 * reports progress to a single status listener. startPush runs on a background coroutine under a
 * ReentrantLock. createChannels builds a reused P2P stream channel or a CMS stream channel, plus a
 * player channel that carries their handles; the renderer is attached on the UI thread and then
 * every channel is started. State reports from all channels pass through one shared listener,
 * which maps RTC constants to PushStateEnum values delivered on the UI thread. stopPush and
 * release tear the channels down under the same lock, and a volume broadcast receiver remembers
 * the music volume so the speaker can be muted and restored.
 */
package com.ixleto.iot.appsdk.libplayer

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.ixleto.iot.appsdk.libcommon.config.IoTServiceHostMgr
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager
import com.ixleto.iot.appsdk.libplayer.constants.IoTRtcConstants
import com.ixleto.iot.appsdk.libplayer.enums.ChannelModeEnum
import com.ixleto.iot.appsdk.libplayer.hook.OnRtcPlayerStateListener
import com.ixleto.iot.appsdk.libplayer.model.IoTDeviceInfo
import com.ixleto.iot.appsdk.libplayer.push.IIoTMediaPusher
import com.ixleto.iot.appsdk.libplayer.push.IoTPushStatusListener
import com.ixleto.iot.appsdk.libplayer.push.PushErrorEnum
import com.ixleto.iot.appsdk.libplayer.push.PushStateEnum
import com.ixleto.iot.appsdk.libplayer.rtc.IoTP2PRtcPlayerChannelMgr
import com.ixleto.iot.appsdk.libplayer.rtc.IoTRtcPlayerChannel
import com.ixleto.iot.appsdk.libplayer.rtc.IoTRtcPlayerParam
import com.ixleto.iot.appsdk.libplayer.rtc.IoTRtcPlayerStreamChannel
import com.ixleto.iot.appsdk.libsignaling.signaling.AbstractSignalingProtocol
import com.ixleto.iot.appsdk.libsignaling.signaling.LanLinkSignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SpecialSignalingDeviceMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceSDKAbilityEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.model.PlayStrategy
import com.ixleto.iot.appsdk.libuserdevicemgr.model.PlayStrategyItem
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.webrtc.rtcx.SurfaceViewRenderer

/**
 * When videoWrapper is null, enableVideo is always false and no renderer is created, so only audio
 * is pushed.
 */
class IoTMediaPusher @JvmOverloads constructor(
    private val context: Context,
    internal val deviceInfo: IoTDeviceInfo,
    private val videoWrapper: ViewGroup? = null
) : IIoTMediaPusher {
    /**
     * Uses the constructing thread's looper, or the main looper if that thread has none. It only
     * runs the delayed success check, and both the device-status callback and releaseChannels
     * clear it.
     */
    private val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    private val audioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * Volatile because updatePushState writes it, while the RTC listener and the handler's delayed
     * runnable read it, possibly on other threads.
     */
    @Volatile
    private var pushState = PushStateEnum.STATE_IDLE
    /**
     * Serializes the startPush and releaseChannels coroutines, camera switching and muting, so
     * channel fields are not swapped while another call uses them.
     */
    private val lock = ReentrantLock()
    private var surfaceViewRenderer: SurfaceViewRenderer? = null

    private val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    private val minVolume = audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC)
    /**
     * Remembered volume for setSpeakerStatus(true). It starts at the stream volume when the pusher
     * is built, and the receiver updates it only with values above the minimum.
     */
    private var volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

    @Volatile
    private var playerChannel: IoTRtcPlayerChannel? = null

    /**
     * One listener instance is given to the player channel through preparedPlayer and to whichever
     * stream channel exists, so all their reports end here.
     */
    private val onRtcPlayerStateListener = object : OnRtcPlayerStateListener {
        override fun onStateChanged(state: Int, code: Int) {
            // An unknown state value gives null, which falls to the empty else branch and is only
            // logged.
            val constantsName = IoTRtcConstants.entries.find { it.value == state }
            IoTLogger.i(TAG, "onStateChanged state=$state, name=$constantsName code=$code $pushState")
            when (constantsName) {
                IoTRtcConstants.TALK_DEVICE_CHANNEL_STATUS -> {
                    // The device's own channel status is final: it cancels the pending 5-second
                    // success. Code 0 reports success once, and any other code reports
                    // ERROR_DEVICE_FAILED.
                    handler.removeCallbacksAndMessages(null)
                    if (code == 0) {
                        if (pushState != PushStateEnum.STATE_SUCCESS) {
                            updatePushState(PushStateEnum.STATE_SUCCESS, code)
                        }
                    } else {
                        updatePushState(PushStateEnum.STATE_ERROR, PushErrorEnum.ERROR_DEVICE_FAILED.value)
                    }
                }

                IoTRtcConstants.PLAY_STATE_PREPARED -> {
                    updatePushState(PushStateEnum.STATE_PREPARED, code)
                }

                IoTRtcConstants.PLAYER_CONNECT_SUCCESS -> {
                    // A connection alone reports success only after 5000 ms, and only if nothing
                    // has set success by then. Example: connect at t=0 with no device status gives
                    // STATE_SUCCESS at t=5 s, while a device status at t=2 s removes this runnable
                    // first.
                    handler.postDelayed({
                        if (pushState != PushStateEnum.STATE_SUCCESS) {
                            updatePushState(PushStateEnum.STATE_SUCCESS, code)
                        }
                    }, 5_000)
                }

                IoTRtcConstants.PLAY_STATE_ERROR -> {
                    // Code 100000 is reported as ERROR_RTC_CON_FAILED and 1000004 as
                    // ERROR_P2P_MAX_LIMIT. Any other code reaches the listener unchanged.
                    if (code == 100000) {
                        updatePushState(PushStateEnum.STATE_ERROR, PushErrorEnum.ERROR_RTC_CON_FAILED.value)
                    } else if (code == 1000004) {
                        updatePushState(PushStateEnum.STATE_ERROR, PushErrorEnum.ERROR_P2P_MAX_LIMIT.value)
                    } else {
                        updatePushState(PushStateEnum.STATE_ERROR, code)
                    }
                }

                IoTRtcConstants.VIDEO_TALK_ERROR -> {
                    // Releases with ignoreStatus true so teardown posts no IDLE. ERROR_TALK_BUSY
                    // is reported at once while the release itself finishes later in its
                    // coroutine.
                    releaseChannels(true)
                    updatePushState(PushStateEnum.STATE_ERROR, PushErrorEnum.ERROR_TALK_BUSY.value)
                }

                else -> {

                }
            }
        }
    }

    private var volumeChangeReceiver: BroadcastReceiver? = null

    init {
        addVolumeChangeReceiver()
        // Sets the initial state to IDLE. The callback reads pushStatusListener only when the UI
        // runnable executes.
        updatePushState(PushStateEnum.STATE_IDLE,PushErrorEnum.ERROR_UNKNOWN.value)
    }

    private fun addVolumeChangeReceiver() {
        // Guard so the receiver is registered at most once. release relies on the field to
        // unregister it.
        if (volumeChangeReceiver != null) {
            return
        }
        val intentFilter = IntentFilter().apply {
            addAction("android.media.VOLUME_CHANGED_ACTION")
        }
        volumeChangeReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                // Skips the minimum so that muting through setSpeakerStatus(false) keeps the
                // remembered level. Example: volume 7, mute sets 0, the broadcast reports 0,
                // volume stays 7, and unmuting restores 7.
                if (curVolume != minVolume) {
                    volume = curVolume
                }
            }
        }
        // From API 34, a receiver registered at runtime must declare an export flag. This one is
        // exported so the system volume broadcast reaches it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            context.registerReceiver(volumeChangeReceiver, intentFilter, Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(volumeChangeReceiver, intentFilter)
        }
    }

    override fun startPush() {
        // Zero width and height make enableVideo false, so this overload pushes audio only.
        startPush(0, 0, 0, 0)
    }

    override fun startPush(videoWidth: Int, videoHeight: Int, videoFps: Int, videoMaxBitrate: Int) {
        // The whole start sequence runs off the caller's thread. The lock is held from channel
        // creation until RTC has started on every channel.
        GlobalScope.launch {
            lock.lock()
            createChannels(videoWidth, videoHeight, videoFps, videoMaxBitrate)
            IoTLogger.i(
                TAG,
                "startPush"
                        + " width=" + videoWidth
                        + ", height=" + videoHeight
                        + ", fps=" + videoFps
                        + ", videoMaxBitrate=" + videoMaxBitrate
                        + ", pushChannel=" + playerChannel
            )
            // Views must be created on the UI thread. The semaphore parks this coroutine until the
            // renderer is added and set as the local video, so startRtc never runs before the
            // surface is attached.
            if (videoWrapper != null && surfaceViewRenderer == null) {
                val semaphore = Semaphore(0)
                ThreadManager.runOnUiThread {
                    surfaceViewRenderer = SurfaceViewRenderer(context)
                    // Index 0 places the renderer beneath the wrapper's other children, and -1 for
                    // both sizes is MATCH_PARENT.
                    videoWrapper.addView(surfaceViewRenderer, 0, ViewGroup.LayoutParams(-1, -1))
                    val isValid = surfaceViewRenderer?.holder?.surface?.isValid
                    IoTLogger.i(TAG, "startPush mSurfaceViewRenderer=$surfaceViewRenderer isValid = $isValid")
                    playerChannel?.setupLocalVideo(surfaceViewRenderer)
                    semaphore.release()
                }
                semaphore.acquire()
            }
            // Stream channels start before the player channel. createChannels builds a CMS channel
            // only when no P2P channel was kept, so at most one of these two is non-null after it
            // runs.
            cmsChannel?.startRtc()
            p2pChannel?.startRtc()
            playerChannel!!.startRtc()
            lock.unlock()
        }
    }

    private var pushStatusListener: IoTPushStatusListener? = null

    /**
     * The new state is stored at once, but the callback runs on the UI thread and reads the
     * listener at that moment, so setting or clearing the listener before then decides who
     * receives it.
     */
    private fun updatePushState(status: PushStateEnum,code:Int) {
        IoTLogger.i(TAG, "onPushStatusChanged status = $status, code = $code")
        pushState = status
        ThreadManager.runOnUiThread {
            pushStatusListener?.onStatusChange(status, code)
        }
    }

    /**
     * ignoreStatus true skips the IDLE report, so an error reported just before stays the last
     * state the listener sees.
     */
    private fun releaseChannels(ignoreStatus: Boolean) {
        IoTLogger.i(TAG, "stop push, pushChannel = $playerChannel, ignoreStatus = $ignoreStatus")
        // Runs synchronously, so a pending 5-second success is cancelled before the asynchronous
        // teardown starts.
        handler.removeCallbacksAndMessages(null)
        GlobalScope.launch {
            lock.lock()
            try {
                playerChannel?.let {
                    // The local video is detached from the renderer before the RTC resources are
                    // released.
                    it.setupLocalVideo(null)
                    it.releaseRtc()
                    playerChannel = null
                }
                cmsChannel?.let {
                    cmsChannel = null
                    it.releaseRtc()
                }
                p2pChannel?.let {
                    p2pChannel = null
                    IoTLogger.i(
                        TAG,
                        "" + deviceInfo.productKey + deviceInfo.deviceName + " release p2p channel connectStatus=" + it.connectStatus
                    )
                    // This pusher's listener is removed, then the channel goes back to
                    // IoTP2PRtcPlayerChannelMgr, the same manager that created it, instead of
                    // calling releaseRtc directly.
                    it.removeOnStateListener(onRtcPlayerStateListener)
                    IoTP2PRtcPlayerChannelMgr.releaseChannel(it)
                }
                if (!ignoreStatus) {
                    updatePushState(PushStateEnum.STATE_IDLE,-1)
                }
                // Waits for the UI thread to remove and release the renderer while the lock is
                // still held, so a following startPush sees surfaceViewRenderer as null and builds
                // a fresh one.
                val semaphore = Semaphore(0)
                ThreadManager.runOnUiThread {
                    videoWrapper?.removeAllViews()
                    surfaceViewRenderer?.release()
                    surfaceViewRenderer = null
                    semaphore.release()
                }
                semaphore.acquire()
                IoTLogger.i(TAG, "stop push completed")
            } finally {
                lock.unlock()
            }
        }
    }

    @Volatile
    private var cmsChannel: IoTRtcPlayerStreamChannel? = null
    @Volatile
    private var p2pChannel: IoTRtcPlayerStreamChannel? = null
    /**
     * Called with the lock held. An existing playerChannel makes it return at once, so repeated
     * startPush calls reuse the channels until a release clears them.
     */
    private fun createChannels(videoWidth:Int,videoHeight:Int,videoFps:Int,videoMaxBitrate:Int) {
        if (playerChannel != null) {
            return
        }
        // With no thing properties, a checker runs on the IO dispatcher and this thread waits at
        // most two seconds for it to release the semaphore. Creation continues after that wait
        // either way.
        if (deviceInfo.thingProperties.isEmpty()) {
            val semaphore = Semaphore(0)
            GlobalScope.launch(Dispatchers.IO) {
                ThingPropertiesChecker(this@IoTMediaPusher, semaphore).checkThingProperties()
            }
            semaphore.tryAcquire(2, TimeUnit.SECONDS)
        }
        val supportAbilityTalk = deviceInfo.isSupportSDKAbility(DeviceSDKAbilityEnum.SDK_ABILITY_P2P_TALK)
        val supportAbilityDataChannel = deviceInfo.isSupportSDKAbility(DeviceSDKAbilityEnum.SDK_ABILITY_DATA_CHANNEL)
        val rtcParam = IoTRtcPlayerParam().apply {
            streamChannelMode = 3
            p2pTalk = supportAbilityTalk
            hasDataChannel = supportAbilityDataChannel
            productKey = deviceInfo.productKey
            deviceName = deviceInfo.deviceName
            isLanDevice = deviceInfo.isLanDevice()
            lensId = deviceInfo.lensId ?: 0
            token = IoTUserInfoCenter.token
            // The LAN check comes first, so a device that is both LAN and special gets an empty
            // STUN URL. The signaling choice below uses the same order.
            stunUrl = when {
                deviceInfo.isLanDevice() -> {
                    ""
                }

                deviceInfo.isSpecialDevice() -> {
                    IoTServiceHostMgr.SPECIAL_SERVICE_STUN
                }

                else -> {
                    IoTServiceHostMgr.SERVICE_STUN
                }
            }
            audioCodec = IoTPlayerView.getDeviceAudioCodec(deviceInfo)
            talkAudioCodec = IoTPlayerView.getDeviceTalkAudioCodec(deviceInfo)
            talkVideoCodec = IoTPlayerView.getDeviceTalkVideoCodec(deviceInfo)
        }
        // Video needs all four conditions: a wrapper, positive width and height, camera
        // permission, and a non-empty talk video codec. Example: 640x0 gives audio only.
        val enableVideo = videoWrapper != null && videoWidth > 0 && videoHeight > 0 &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                !rtcParam.talkVideoCodec.isNullOrEmpty()
        if (enableVideo) {
            rtcParam.talkMediaType = "audio,video"
        }
        val signalingDeviceMgr: AbstractSignalingProtocol = if (deviceInfo.isLanDevice()) {
            LanLinkSignalingDeviceMgr
        } else if (deviceInfo.isSpecialDevice()) {
            SpecialSignalingDeviceMgr
        } else {
            SignalingDeviceMgr
        }

        var speedUrl = ""
        // The P2P path runs only for devices with the talk ability. The key is productKey followed
        // by deviceName, and an existing successful channel for that key supplies its
        // streamChannelId for reuse.
        if (p2pChannel == null && supportAbilityTalk) {
            val uniqueDeviceId = deviceInfo.productKey + deviceInfo.deviceName
            val runningChannel = IoTP2PRtcPlayerChannelMgr.checkExistSuccess(uniqueDeviceId, null)
            val streamChannelId = runningChannel?.streamChannelId

            var needIntentP2P = false
            if (streamChannelId != null) {
                rtcParam.streamChannelId = streamChannelId
                needIntentP2P = true
            }
            // A P2P channel is attempted for LAN devices or when a stream id can be reused.
            // Otherwise no P2P channel is created here.
            if (deviceInfo.isLanDevice() || needIntentP2P) {
                val playStrategy = PlayStrategyItem("P2P", 1, 10, 600, 3, 250, 0)
                val strategy = PlayStrategy(mutableListOf(playStrategy), null)
                val strategyStr = JsonUtils.toJsonString(strategy)

                val channel = IoTP2PRtcPlayerChannelMgr.createChannel(
                        signalingDeviceMgr,
                        context,
                        uniqueDeviceId,
                        strategyStr,
                        rtcParam
                )
                // On the reuse path, the new channel is kept only if it reports SUCCESS; otherwise
                // it is released and a CMS channel is created below. speedUrl carries the strategy
                // JSON only when the P2P channel is kept.
                if (!needIntentP2P || channel.connectStatus == IoTRtcPlayerStreamChannel.ChannelConnectState.SUCCESS) {
                    p2pChannel = channel
                    speedUrl = strategyStr
                } else {
                    IoTP2PRtcPlayerChannelMgr.releaseChannel(channel)
                }
            }
        }
        // CMS fallback, built whenever no P2P channel was kept.
        if (p2pChannel == null) {
            IoTLogger.d(TAG, "create cms channel audioCodec=${rtcParam.audioCodec}")
            cmsChannel =
                    IoTRtcPlayerStreamChannel(
                            signalingDeviceMgr,
                            context,
                            0,
                            0,
                            if (enableVideo) 1 else 0,
                            1,
                            speedUrl,
                            videoWidth,
                            videoHeight,
                            videoFps,
                            videoMaxBitrate,
                            rtcParam,
                            ChannelModeEnum.CMS,
                            false
                    )
        }
        IoTLogger.d(
                TAG,
                "mCmsChannel handle=" + cmsChannel?.handle +
                        " mP2PChannel handle=" + p2pChannel?.handle
        )
        // The player channel receives the handle of each stream channel, or 0L for one that does
        // not exist.
        playerChannel = IoTRtcPlayerChannel(
                signalingDeviceMgr,
                context,
                0,
                0,
                if (enableVideo) 1 else 0,
                1,
                speedUrl,
                videoWidth,
                videoHeight,
                videoFps,
                videoMaxBitrate,
                rtcParam,
                p2pChannel?.handle ?: 0L,
                cmsChannel?.handle ?: 0L,
                null,
                false
        )
        if (p2pChannel != null) {
            playerChannel?.isReuseP2PChannel = true
        }
        // The shared state listener is attached to the player channel first and then to whichever
        // stream channel was created.
        playerChannel!!.preparedPlayer(onRtcPlayerStateListener)
        cmsChannel?.let {
            it.setOnStateListener(onRtcPlayerStateListener)
        }
        p2pChannel?.let {
            it.setOnStateListener(onRtcPlayerStateListener)
        }
    }

    override fun exchangeVideoSource() {
        // Takes the lock on the calling thread, so it blocks while a start or release coroutine
        // holds it.
        lock.lock()
        try {
            IoTLogger.i(TAG, "exchangeVideoSource")
            playerChannel?.switchCamera()
        } finally {
            lock.unlock()
        }
    }

    override fun release() {
        stopPush()
        IoTLogger.i(TAG, "release push")
        volumeChangeReceiver?.let {
            // The field is cleared after unregistering, so a second release call does not
            // unregister the receiver again.
            context.unregisterReceiver(it)
            volumeChangeReceiver = null
        }
        pushStatusListener = null
    }

    override fun setCameraStatus(open: Boolean) {
        lock.lock()
        try {
            IoTLogger.i(TAG, "setCameraStatus status=$open")
            // The channel takes 0 to send the stream and 1 to mute it. The mic toggle below uses
            // the same mapping.
            playerChannel?.muteLocalVideoStream(if (open) 0 else 1)
        } finally {
            lock.unlock()
        }
    }

    override fun setMicStatus(open: Boolean) {
        lock.lock()
        try {
            IoTLogger.i(TAG, "setMicStatus status=$open")
            playerChannel?.muteLocalAudioStream(if (open) 0 else 1)
        } finally {
            lock.unlock()
        }
    }

    override fun setPushStatusListener(statusListener: IoTPushStatusListener) {
        IoTLogger.i(TAG, "setPushStatusListener $statusListener")
        pushStatusListener = statusListener
    }

    /**
     * Changes the device-wide music stream volume, not the RTC channel. Muting sets the stream's
     * minimum, and unmuting restores the remembered value.
     */
    override fun setSpeakerStatus(open: Boolean) {
        IoTLogger.i(TAG, "setSpeakerStatus status=$open")
        if (open) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
        } else {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, minVolume, 0)
        }
    }

    override fun stopPush() {
        // Unlike the error path, this release reports IDLE once teardown finishes.
        releaseChannels(false)
    }

    companion object {
        private const val TAG = "IoTMediaPusher"
    }
}
