/*
 * Keeps a cache of RTC stream channels used for data pass-through, keyed by device and channel
 * mode, and hands them out with a holder count. getChannel prunes unusable entries, creates a CMS
 * or P2P channel when no valid one is left, caches it via addItem and returns it through
 * fetchChannel, which raises dataChannelParentCount. releaseChannel lowers that count through
 * addItem; a channel stays cached at zero holders and is torn down only when found failed or
 * removed. Only getChannel and releaseChannel synchronize on this object.
 */
package com.ixleto.iot.appsdk.libplayer.datachannel

import android.content.Context
import com.ixleto.iot.appsdk.libcommon.config.IoTServiceHostMgr
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libplayer.enums.ChannelModeEnum
import com.ixleto.iot.appsdk.libplayer.model.DataChannelParams
import com.ixleto.iot.appsdk.libplayer.model.IoTDeviceInfo
import com.ixleto.iot.appsdk.libplayer.rtc.IoTP2PRtcPlayerChannelMgr
import com.ixleto.iot.appsdk.libplayer.rtc.IoTRtcPlayerParam
import com.ixleto.iot.appsdk.libplayer.rtc.IoTRtcPlayerStreamChannel
import com.ixleto.iot.appsdk.libsignaling.signaling.AbstractSignalingProtocol
import com.ixleto.iot.appsdk.libsignaling.signaling.LanLinkSignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SpecialSignalingDeviceMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceSDKAbilityEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.model.PlayStrategy
import com.ixleto.iot.appsdk.libuserdevicemgr.model.PlayStrategyItem
import java.lang.ref.SoftReference

/**
 * 播放器rtc数据通道透传管理
 */
internal object DataChannelMgr {

    private const val TAG = "DataChannelMgr"

    /**
     * Several entries may share a key and mode; lookups use the first valid one.
     */
    private val channelCache = ArrayList<DataChannelCache>()

    // Strong references that keep cached channels alive until their cache entry is released.
    private val heldChannels = ArrayList<IoTRtcPlayerStreamChannel>()

    data class DataChannelCache(
        val deviceUniqueKey: String,
        val channelMode: ChannelModeEnum,
        var dataChannel: SoftReference<IoTRtcPlayerStreamChannel?>?
    ) {
        fun clearDataChannel() {
            dataChannel = null
        }
    }

    /**
     * Resets the holder count to 0, releases the channel through the P2P manager when its mode is
     * P2P or through its own release otherwise, drops the strong reference and clears the entry;
     * removeItem removes the entry from channelCache before calling this.
     */
    private fun releaseCache(cache: DataChannelCache) {
        val deviceUniqueKey = cache.deviceUniqueKey
        val dataChannel = cache.dataChannel?.get()
        // Mode is read from the channel itself; if the soft reference is already cleared it is
        // null and nothing is released.
        val channelMode = dataChannel?.channelMode
        IoTLogger.d(
            TAG, "releaseCache." +
                    " deviceUniqueKey=$deviceUniqueKey" +
                    " $channelMode"
        )
        dataChannel?.let {
            it.dataChannelParentCount = 0
            if (channelMode == ChannelModeEnum.P2P) {
                IoTP2PRtcPlayerChannelMgr.releaseChannel(it)
            } else {
                it.release()
            }
            heldChannels.removeAll { ch -> ch === it }
        }
        cache.clearDataChannel()
    }

    /**
     * Called once right after creation and on each release. Example: getChannel sets a new channel
     * to 1, this drops it to 0 and caches it, and fetchChannel raises it to 1 for the caller.
     */
    fun addItem(dataChannel: IoTRtcPlayerStreamChannel, deviceUniqueKey: String) {
        dataChannel.dataChannelParentCount -= 1
        IoTLogger.i(
            TAG, "addItem dataChannelParentCount=${dataChannel.dataChannelParentCount}" +
                    " ${dataChannel.channelMode}"
        )
        // A failed channel with no holders is torn down instead of kept; a failed channel still
        // held stays until its last release.
        if (dataChannel.dataChannelParentCount == 0 &&
            dataChannel.connectStatus == IoTRtcPlayerStreamChannel.ChannelConnectState.FAILED
        ) {
            removeItem(deviceUniqueKey, dataChannel.channelMode, dataChannel)
            return
        }
        // Already cached instance: only the decrement above applies, so repeated releases never
        // add duplicate entries.
        findItems(deviceUniqueKey, dataChannel.channelMode).find {
            it.dataChannel?.get() === dataChannel
        }?.let { return }
        IoTLogger.d(
            TAG, "addItem deviceUniqueKey=$deviceUniqueKey" +
                    "  cacheSize=${channelCache.size}"
        )

        channelCache.add(
            DataChannelCache(
                deviceUniqueKey = deviceUniqueKey,
                channelMode = dataChannel.channelMode,
                dataChannel = SoftReference(dataChannel)
            )
        )
        heldChannels.add(dataChannel)
    }

    /**
     * A null dataChannel matches every entry for the key and mode; otherwise only entries whose
     * referent equals the given channel are removed and released.
     */
    fun removeItem(
        deviceUniqueKey: String,
        channelMode: ChannelModeEnum,
        dataChannel: IoTRtcPlayerStreamChannel?
    ) {
        IoTLogger.d(TAG, "removeItem deviceUniqueKey=$deviceUniqueKey channelMode=$channelMode $dataChannel")

        // findItems returns a filtered copy, so channelCache can change inside this loop without
        // affecting the iteration.
        findItems(deviceUniqueKey, channelMode).forEach { item ->
            if (dataChannel == null || dataChannel == item.dataChannel?.get()) {
                channelCache.remove(item)
                releaseCache(item)
            }
        }
    }

    /**
     * An empty valid list counts as no cache, just like null, so getChannel then creates a new
     * channel.
     */
    private fun hasCache(deviceUniqueKey: String, channelMode: ChannelModeEnum): Boolean {
        val items = pruneAndGetItems(deviceUniqueKey, channelMode)
        return !items.isNullOrEmpty()
    }

    private fun findItems(
        deviceUniqueKey: String,
        channelMode: ChannelModeEnum
    ): List<DataChannelCache> = channelCache.filter {
        it.deviceUniqueKey == deviceUniqueKey && it.channelMode == channelMode
    }

    /**
     * Counts the caller as a new holder of the first valid channel; returns null with no count
     * change when no valid entry remains.
     */
    private fun fetchChannel(
        deviceUniqueKey: String,
        channelMode: ChannelModeEnum
    ): IoTRtcPlayerStreamChannel? {
        IoTLogger.d(
            TAG,
            "fetch dataChannel. deviceUniqueKey=$deviceUniqueKey channelMode=$channelMode"
        )
        val items = pruneAndGetItems(deviceUniqueKey, channelMode)
        val channel = items?.firstOrNull()?.dataChannel?.get()
        if (channel == null) return null
        channel.dataChannelParentCount += 1
        IoTLogger.d(
            TAG,
            "fetch dataChannel. dataChannelParentCount=${channel.dataChannelParentCount}" +
                    " $channel"
        )
        return channel
    }

    /**
     * 从数据通道中查询对应请求的数据通道
     */
    private fun pruneAndGetItems(
        deviceUniqueKey: String,
        channelMode: ChannelModeEnum
    ): List<DataChannelCache>? {
        // Valid means still referenced, not FAILED and with a non-zero handle. Invalid channels
        // with zero holders are removed and released on the way; invalid ones still held, and
        // entries whose referent is gone, are skipped but left in channelCache.
        return run {
            // 遍列出现在的所有cache
            val items = findItems(deviceUniqueKey, channelMode)
            if (items.isEmpty()) {
                return@run null
            }
            val validItems = mutableListOf<DataChannelCache>()
            for (item in items) {
                val dataChannel = item.dataChannel?.get()
                val isValid = dataChannel != null &&
                        dataChannel.connectStatus != IoTRtcPlayerStreamChannel.ChannelConnectState.FAILED &&
                        dataChannel.handle != 0L
                // 清除掉无效的cache
                if (isValid.not() &&
                    dataChannel != null &&
                    dataChannel.dataChannelParentCount == 0
                ) {
                    removeItem(deviceUniqueKey, channelMode, dataChannel)
                }
                if (isValid) {
                    validItems.add(item)
                }
            }
            validItems
        }
    }

    /**
     * 获取一个数据通道，没有可用缓存时先创建新的数据通道
     */
    @Synchronized
    fun getChannel(
        context: Context,
        deviceInfo: IoTDeviceInfo,
        dataChannelParams: DataChannelParams?,
        channelMode: ChannelModeEnum,
        p2pForce: Boolean = false
    ): IoTRtcPlayerStreamChannel? {

        // Plain concatenation, e.g. productKey "pk1" and deviceName "cam" give "pk1cam";
        // releaseChannel rebuilds it the same way from rtcParam.
        val deviceUniqueKey = "${deviceInfo.productKey}${deviceInfo.deviceName}"
        if (hasCache(deviceUniqueKey, channelMode)) {
            IoTLogger.i(TAG, "datahannel cache exists: device=$deviceUniqueKey")
        } else {
            val rtcParam = IoTRtcPlayerParam()
            rtcParam.streamChannelMode = 1
            val hasDataChannel = deviceInfo.isSupportSDKAbility(DeviceSDKAbilityEnum.SDK_ABILITY_DATA_CHANNEL)
            rtcParam.hasDataChannel = hasDataChannel
            rtcParam.productKey = deviceInfo.productKey
            rtcParam.deviceName = deviceInfo.deviceName
            rtcParam.isLanDevice = deviceInfo.isLanDevice()
            rtcParam.lensId = deviceInfo.lensId ?: 0
            rtcParam.dataChannelParams = dataChannelParams
            rtcParam.token = IoTUserInfoCenter.token
            rtcParam.stunUrl =
                if (deviceInfo.isSpecialDevice()) IoTServiceHostMgr.SPECIAL_SERVICE_STUN else IoTServiceHostMgr.SERVICE_STUN
            // Special devices use the special signalling manager even when they are also LAN
            // devices, since that case is checked first.
            val signalingManager: AbstractSignalingProtocol = when {
                deviceInfo.isSpecialDevice() -> SpecialSignalingDeviceMgr
                deviceInfo.isLanDevice() -> LanLinkSignalingDeviceMgr
                else -> SignalingDeviceMgr
            }
            // Only non-LAN CMS, and P2P on devices that support it, can create a channel; CMS on a
            // LAN device, P2P without support and any other mode yield null.
            val dataChannel = when {
                // CMS创建不带音视频的数据通道
                channelMode == ChannelModeEnum.CMS && !deviceInfo.isLanDevice() -> {
                    // The CMS channel carries data only: no lenses, video or audio, and a stream
                    // name made unique by the current time in milliseconds.
                    rtcParam.lensCount = 0
                    rtcParam.disableVideoStream = true
                    rtcParam.disableAudioStream = true
                    rtcParam.streamName = rtcParam.deviceName + "_data_" + System.currentTimeMillis() + "_android_cms"
                    IoTRtcPlayerStreamChannel(
                        signalingManager,
                        context,
                        0,
                        0,
                        0,
                        0,
                        "",
                        0,
                        0,
                        0,
                        0,
                        rtcParam,
                        ChannelModeEnum.CMS,
                        rtcParam.hasDataChannel
                    )
                }

                // P2P走P2P流程创建通道
                channelMode == ChannelModeEnum.P2P && deviceInfo.isSupportP2P() -> {
                    // Non-LAN requests reuse only a stream channel id reported as successful,
                    // unless p2pForce is set; LAN or forced requests use checkExist instead.
                    val streamChannelId = if (!deviceInfo.isLanDevice() && p2pForce.not()) {
                        IoTP2PRtcPlayerChannelMgr.checkExistSuccess(deviceUniqueKey)?.streamChannelId
                    } else {
                        IoTP2PRtcPlayerChannelMgr.checkExist(deviceUniqueKey, null)
                    }
                    streamChannelId?.let {
                        rtcParam.streamChannelId = it
                    }
                    if (deviceInfo.isLanDevice() || streamChannelId != null) {
                        val videoPlayStrategyItem = PlayStrategyItem("P2P", 1, 5, 600, 3, 250, 0)
                        val playStrategy = PlayStrategy(
                            mutableListOf(videoPlayStrategyItem),
                            null
                        )
                        IoTP2PRtcPlayerChannelMgr.createChannel(
                            signalingManager,
                            context,
                            deviceUniqueKey,
                            JsonUtils.toJsonString(playStrategy),
                            rtcParam
                        ).apply {
                            // RTC is started only when no existing stream id was reused, which in
                            // this branch means a LAN device without a prior stream.
                            if (streamChannelId == null) {
                                startRtc()
                            }
                        }
                    } else {
                        null
                    }
                }

                else -> {
                    null
                }
            }
            if (dataChannel == null) {
                IoTLogger.w(TAG, "dataChannel created failed $deviceUniqueKey $channelMode")
            } else {
                // Set to 1 so that addItem's decrement brings it to 0 and caches it as unheld;
                // fetchChannel then counts the caller.
                dataChannel.dataChannelParentCount = 1
                addItem(dataChannel, deviceUniqueKey)
                IoTLogger.i(
                    TAG,
                    "dataChannel created $deviceUniqueKey handle=${dataChannel.handle}"
                )
            }
        }
        // Runs in both branches; after a failed creation no valid entry exists, so this returns
        // null.
        return fetchChannel(deviceUniqueKey, channelMode)
    }

    /**
     * Gives back one holder: addItem lowers the count and adds nothing for an already cached
     * channel; a FAILED channel reaching zero is released.
     */
    @Synchronized
    fun releaseChannel(dataChannel: IoTRtcPlayerStreamChannel) {
        val param = dataChannel.rtcParam
        val deviceUniqueKey = "${param.productKey}${param.deviceName}"
        addItem(dataChannel, deviceUniqueKey)
    }
}
