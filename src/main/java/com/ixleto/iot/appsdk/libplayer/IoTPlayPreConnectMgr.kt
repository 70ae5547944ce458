/*
 * Warms up live playback for a device before the user opens it. Every public entry point starts a
 * GlobalScope coroutine. The P2P path does four things in order: it makes sure thing properties
 * are cached, filters the device, fetches the live play strategy through getDeviceEntity, and
 * then, if the strategy allows it, builds an RTC signaling context and starts a channel.
 * notifyDevicePreConnect hands each lens to DevicePreConnectMgr instead, and prePlayLive builds
 * muted player views on the UI thread to preload live video. The object keeps no state of its own;
 * duplicate channels are avoided by IoTP2PRtcPlayerChannelMgr, keyed by productKey plus deviceName
 * and the stream channel.
 */
package com.ixleto.iot.appsdk.libplayer

import android.content.Context

import com.ixleto.iot.appsdk.libcommon.config.IoTServiceHostMgr
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager
import com.ixleto.iot.appsdk.libplayer.enums.ChannelModeEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTStreamTypeEnum
import com.ixleto.iot.appsdk.libplayer.enums.VideoDecodeModeEnum
import com.ixleto.iot.appsdk.libplayer.model.DataChannelParams
import com.ixleto.iot.appsdk.libplayer.model.IoTDeviceInfo
import com.ixleto.iot.appsdk.libplayer.model.IoTPlayerViewInitParam
import com.ixleto.iot.appsdk.libplayer.rtc.IoTP2PRtcPlayerChannelMgr
import com.ixleto.iot.appsdk.libplayer.rtc.IoTRtcPlayerParam
import com.ixleto.iot.appsdk.libsignaling.signaling.BaseSignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SpecialSignalingDeviceMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.CacheDataPreload
import com.ixleto.iot.appsdk.libuserdevicemgr.DeviceEntityMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.DevicePreConnectMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.SpecialDeviceEntityMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceEntityEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceSDKAbilityEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import com.ixleto.iot.appsdk.libuserdevicemgr.model.PlayStrategy
import com.ixleto.iot.appsdk.libuserdevicemgr.model.PlayStrategyItem

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/*
 * 1.检测预连接开关是否打开，根据开关确定是否需要预连接
 * 2.创建Player
 *
 */
object IoTPlayPreConnectMgr {

    /**
     * 预连接
     */
    @JvmStatic
    fun notifyDevicePreConnect(deviceInfo: DeviceInfo) {
        // Defaults to the main stream channel. The two-argument overload still requires the device
        // to be online, a "DEVICE" node and in work mode "2".
        notifyDevicePreConnect(deviceInfo, IoTStreamTypeEnum.MAIN.type)
    }

    /**
     * 预连接p2p
     */
    @JvmStatic
    fun preConnectP2P(
        context: Context,
        deviceInfo: DeviceInfo,
        streamChannelId: Int = IoTStreamTypeEnum.MAIN.type
    ) {
        // The caller returns at once. Because ignorePreConnectFlag is false, the strategy's
        // preConnect list decides whether any connection is made.
        GlobalScope.launch {
            preConnectP2P(context, deviceInfo, streamChannelId, false, null)
        }
    }

    /**
     * 预连接p2p（带数据通道参数）
     */
    @JvmStatic
    fun preConnectP2P(
        context: Context,
        deviceInfo: DeviceInfo,
        streamChannelId: Int = IoTStreamTypeEnum.MAIN.type,
        dataChannelParams: DataChannelParams
    ) {
        // Same as the overload above, except the data channel parameters reach the RTC signaling
        // context.
        GlobalScope.launch {
            preConnectP2P(context, deviceInfo, streamChannelId, false, dataChannelParams)
        }
    }

    /**
     * 预连接
     */
    @JvmStatic
    fun preConnect(context: Context, deviceInfo: DeviceInfo) {
        // Shorthand for the main stream channel with no data channel parameters.
        preConnectP2P(context, deviceInfo)
    }

    /**
     * 预连接P2P设备
     */
    internal suspend fun preConnectP2P(
        context: Context,
        deviceInfo: DeviceInfo,
        streamChannelId: Int = IoTStreamTypeEnum.MAIN.type,
        ignorePreConnectFlag: Boolean,
        dataChannelParams: DataChannelParams?
    ) {
        // 检查设备属性缓存
        checkThingProperties(deviceInfo)

        val info = deviceInfo
        // Each of these guards returns silently before any log line. A device that is not
        // P2P-capable, not a "DEVICE" node, on the LAN or not online is never pre-connected.
        if (!info.isSupportP2P()) {
            return
        }
        if (info.nodeType != "DEVICE") {
            return
        }
        if (info.isLanDevice()) {
            return
        }
        if (info.status != DeviceStatus.ONLINE.status) {
            return
        }
        IoTLogger.d("IoTPlayerPreConnectMgr", "preConnect  ${info.deviceName} $streamChannelId")
        // Bridges the callback API into this suspend function. The coroutine resumes only after
        // doPreConnectP2P has returned, or right away when the strategy lookup fails.
        suspendCoroutine { continuation ->
            getDeviceEntity(
                info,
                DeviceEntityEnum.LIVE_PLAY_STRATEGY,
                object : OnResultListener<String> {
                    override fun onResult(result: String) {
                        // The parsed strategy is passed on as nullable; a null strategy is
                        // rejected inside doPreConnectP2P.
                        val playStrategy = JsonUtils.parseJson(result, PlayStrategy::class.java)
                        doPreConnectP2P(
                            context,
                            info,
                            playStrategy,
                            streamChannelId,
                            ignorePreConnectFlag,
                            dataChannelParams
                        )
                        continuation.resume(Unit)
                    }

                    override fun onError(error: IoTSDKError) {
                        // A failed strategy lookup is swallowed, and the caller resumes with no
                        // pre-connect attempted.
                        continuation.resume(Unit)
                    }
                }
            )
        }
    }

    @JvmStatic
    fun notifyDevicePreConnect(deviceInfo: DeviceInfo, streamChannelId: Int) {
        // Unlike preConnectP2P, this path checks work mode "2" and checks neither P2P support nor
        // LAN.
        if (deviceInfo.status == DeviceStatus.ONLINE.status
            && deviceInfo.nodeType == "DEVICE"
            && deviceInfo.deviceWorkMode == "2"
        ) {
            GlobalScope.launch {
                checkThingProperties(deviceInfo)
                // 支持多镜头合流时只预连接一路
                var lensCount = deviceInfo.lensCount
                // Example: lensCount 3 with the joined lens stream ability pre-connects only lens
                // 0; without that ability it pre-connects lenses 0, 1 and 2. A lensCount of 0
                // pre-connects nothing.
                if (deviceInfo.isSupportSDKAbility(DeviceSDKAbilityEnum.SDK_ABILITY_JOIN_LENS_STREAM)) {
                    lensCount = 1
                }
                for (i in 0..<lensCount) {
                    DevicePreConnectMgr.preConnect(deviceInfo, i, streamChannelId)
                }
            }
        }
    }

    /**
     * 检查设备属性缓存
     */
    private suspend fun checkThingProperties(info: DeviceInfo) {
        // Non-empty cached properties skip the preload. LAN devices are skipped as well.
        if (info.thingProperties.isNotEmpty()) {
            return
        }
        if (info.isLanDevice()) {
            return
        }
        // Any preload failure is logged and swallowed, so the pre-connect steps that follow still
        // run.
        try {
            // 预加载物模型属性
            CacheDataPreload.preloadThingProperties(info)
        } catch (e: Throwable) {
            IoTLogger.e("IoTPlayerPreConnectMgr", "checkThingProperties error", e)
        }
    }

    /**
     * Sends the lookup to the special or the regular entity manager according to isSpecialDevice,
     * with the same iotId, entity type and listener.
     */
    internal fun getDeviceEntity(
        deviceInfo: DeviceInfo,
        entityEnum: DeviceEntityEnum,
        listener: OnResultListener<String>
    ) {
        if (deviceInfo.isSpecialDevice()) {
            SpecialDeviceEntityMgr.getDeviceEntity(
                deviceInfo.iotId,
                entityEnum,
                listener
            )
        } else {
            DeviceEntityMgr.getDeviceEntity(
                deviceInfo.iotId,
                entityEnum,
                listener
            )
        }
    }

    private fun doPreConnectP2P(
        context: Context,
        info: DeviceInfo,
        strategy: PlayStrategy?,
        streamChannelId: Int,
        ignorePreConnectFlag: Boolean,
        dataChannelParams: DataChannelParams?
    ) {
        IoTLogger.d("IoTPlayerPreConnectMgr", "doPreConnectP2P  ${info.deviceName} $streamChannelId $strategy")
        if (strategy == null) {
            return
        }
        // 检查是否要进行预连接
        if (!ignorePreConnectFlag) {
            // Matches the P2P label case-insensitively, so "p2p" and "P2P" both count. A null
            // preConnect list gives null here and ends the call. When ignorePreConnectFlag is
            // true, this whole check is skipped.
            val preConnect = strategy.preConnect?.firstOrNull {
                it.equals(ChannelModeEnum.P2P.label, true)
            }
            if (preConnect == null) {
                return
            }
        }
        // Even when the flag is ignored, a strategy with no P2P entry cannot be pre-connected.
        val p2pStrategyItem: PlayStrategyItem? = strategy.strategies?.firstOrNull {
            it.type.equals(ChannelModeEnum.P2P.label, true)
        }
        if (p2pStrategyItem == null) {
            return
        }
        IoTLogger.d("IoTPlayerPreConnectMgr", "doPreConnectP2P start  $streamChannelId ${info.deviceName}")
        // The copy keeps the strategy's other fields but cuts strategies down to one copied P2P
        // item, so the channel only sees the P2P option.
        val playStrategy = strategy.copy(
            strategies = mutableListOf(p2pStrategyItem.copy())
        )
        val copyDeviceInfo = IoTDeviceInfo.copyFrom(info)
        val signalingContext = IoTRtcPlayerParam()
        signalingContext.streamChannelMode = 0
        signalingContext.dataChannelParams = dataChannelParams
        signalingContext.p2pTalk = info.isSupportSDKAbility(DeviceSDKAbilityEnum.SDK_ABILITY_P2P_TALK)
        signalingContext.hasDataChannel =
            info.isSupportSDKAbility(DeviceSDKAbilityEnum.SDK_ABILITY_DATA_CHANNEL)
        signalingContext.productKey = info.productKey
        signalingContext.deviceName = info.deviceName
        // The codec helpers on IoTPlayerView take an IoTDeviceInfo, which is why the copy is
        // passed rather than the raw DeviceInfo.
        signalingContext.videoCodec = IoTPlayerView.getDeviceVideoCodec(copyDeviceInfo)
        signalingContext.audioCodec = IoTPlayerView.getDeviceAudioCodec(copyDeviceInfo)
        signalingContext.talkAudioCodec = IoTPlayerView.getDeviceTalkAudioCodec(copyDeviceInfo)
        signalingContext.talkVideoCodec = IoTPlayerView.getDeviceTalkVideoCodec(copyDeviceInfo)
        signalingContext.lensCount = info.lensCount
        signalingContext.streamChannelId = streamChannelId
        signalingContext.token = IoTUserInfoCenter.token
        // Special devices use a separate STUN host, matching the separate signaling manager chosen
        // below.
        signalingContext.stunUrl =
            if (info.isSpecialDevice()) IoTServiceHostMgr.SPECIAL_SERVICE_STUN else IoTServiceHostMgr.SERVICE_STUN
        try {
            val signalingDeviceMgr: BaseSignalingDeviceMgr =
                if (info.isSpecialDevice()) SpecialSignalingDeviceMgr else SignalingDeviceMgr
            // The key is productKey and deviceName joined with no separator. prePlayLive builds
            // the same key for the player cache.
            val deviceKey = info.productKey + info.deviceName
            val exitsChannel =
                IoTP2PRtcPlayerChannelMgr.checkExist(deviceKey, streamChannelId)
            // If a channel already exists for this key and stream channel, nothing is done, so
            // repeated calls do not open a second channel.
            if (exitsChannel == null) {
                val playerChannel = IoTP2PRtcPlayerChannelMgr.createChannel(
                    signalingDeviceMgr,
                    context,
                    deviceKey,
                    JsonUtils.toJsonString(playStrategy),
                    signalingContext
                )
                // The new channel is started and then passed straight to releaseChannel. What
                // remains open after that is up to IoTP2PRtcPlayerChannelMgr.
                playerChannel.startRtc()
                IoTP2PRtcPlayerChannelMgr.releaseChannel(playerChannel)
            }
        } catch (e: Throwable) {
            // Failures in creating or starting the channel are logged with the device name and
            // stream channel and are not rethrown.
            IoTLogger.e(
                "IoTPlayerPreConnectMgr",
                "doPreConnectP2P   ${info.deviceName} $streamChannelId failed",
                e
            )
        }
    }

    @JvmStatic
    fun prePlayLive(context: Context, deviceInfo: DeviceInfo) {
        GlobalScope.launch {
            // An offline or non-"DEVICE" node has any cached player under productKey plus
            // deviceName removed, so a stale preloaded player is not reused.
            if (deviceInfo.status != DeviceStatus.ONLINE.status
                || deviceInfo.nodeType != "DEVICE"
            ) {
                val deviceKey = deviceInfo.productKey + deviceInfo.deviceName
                IoTPlayerCache.removePlayer(deviceKey)
                return@launch
            }
            IoTLogger.d("IoTPlayerPreConnectMgr", "prePlayLive  ${deviceInfo.deviceName}")
            getDeviceEntity(
                deviceInfo,
                DeviceEntityEnum.LIVE_PLAY_STRATEGY,
                object : OnResultListener<String> {
                    override fun onResult(result: String) {
                        val strategy = JsonUtils.parseJson(result, PlayStrategy::class.java)
                        doPrePlayLive(context, deviceInfo, strategy)
                    }

                    // A failed lookup is ignored, and no player is preloaded.
                    override fun onError(error: IoTSDKError) {
                    }
                }
            )
        }
    }

    private fun doPrePlayLive(context: Context, info: DeviceInfo, strategy: PlayStrategy?) {
        IoTLogger.i(
            "IoTPlayerPreConnectMgr",
            "doPrePlayLive  " + info.deviceName + " lensCount=" + info.lensCount
        )
        // Player views are Android views, so they are built on the UI thread through
        // ThreadManager.
        ThreadManager.runOnUiThread(Runnable { preloadLives(info, context) })
    }

    private fun preloadLives(info: DeviceInfo, context: Context) {
        for (i in 0..<info.lensCount) {
            val deviceInfo = IoTDeviceInfo.copyFrom(info)
            // lensId is set only for multi-lens devices. For example, lensCount 2 yields players
            // with lensId 0 and 1, while lensCount 1 keeps the copy's lensId.
            if (info.lensCount > 1) {
                deviceInfo.lensId = i
            }
            val playerView = IoTPlayerView(context)
            val playerViewInitParam =
                IoTPlayerViewInitParam(VideoDecodeModeEnum.HARDWARE, deviceInfo)
            playerViewInitParam.enabledPreloadLive = true
            playerView.init(playerViewInitParam)
            // playerCtrl may still be null after init; in that case nothing is preloaded for this
            // lens. Preloading runs muted, so no sound plays before the user opens the view.
            if (playerView.playerCtrl != null) {
                val param = IoTPlayerParam()
                param.muted = true
                playerView.playerCtrl!!.preloadLiveStart(param)
            }
        }
    }
}
