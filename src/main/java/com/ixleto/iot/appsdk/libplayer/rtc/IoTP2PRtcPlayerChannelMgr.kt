/*
 * Keeps a shared cache of peer-to-peer stream channels keyed by device key and stream channel id,
 * so a device's live channel is reused instead of rebuilt. createChannel first reuses any ready
 * channel, then any successfully connected channel with the same codecs, and only then builds a
 * new one. Each checkout through fetchChannel raises the channel's parentCount, and each
 * releaseChannel or addItem lowers it. A channel is torn down only when its count reaches zero and
 * it has failed, or when a query finds it unusable and unreferenced. Each cache entry holds a soft
 * reference backed by a strong one in heldChannels, and a user-logout event releases everything.
 */
package com.ixleto.iot.appsdk.libplayer.rtc

import android.content.Context
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.dispatch.IoTDispatcher
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libplayer.enums.ChannelModeEnum
import com.ixleto.iot.appsdk.libsignaling.signaling.AbstractSignalingProtocol
import java.lang.ref.SoftReference

/**
 * 缓存正在连接的channel 防止重复创建
 *
 */
internal object IoTP2PRtcPlayerChannelMgr {
    /**
     * 创建缓存
     * @param deviceUniqueKey String
     * @param streamChannelId Int
     * @param channelRef SoftReference<IoTRtcPlayerStreamChannel>?
     * @constructor
     */
    data class ChannelCache(
        val deviceUniqueKey: String,
        val streamChannelId: Int,
        var channelRef: SoftReference<IoTRtcPlayerStreamChannel>?
    ) {
        /**
         * Dropping the reference makes every later lookup treat this entry as empty, since all
         * finders skip entries whose channel is null.
         */
        fun clearChannelRef() {
            channelRef = null
        }

        override fun toString(): String {
            return "ChannelCache(deviceUniqueKey=$deviceUniqueKey, streamChannelId=$streamChannelId, p2pChannel=$channelRef)"
        }
    }

    /**
     * channel 完整缓存
     *
     * 1. 存在引用计数
     *      即有多少实例在引用他 引用计数为0的时候才能被删除（回收）
     *      实例版引用他的时候才能进行数据通讯 此时必须确保引用的rtc连接存在且有效 即只有当前引用数大于0 但是连接断开的情况下才会被回收
     * 2. 没有引用 但是dataChanel存在 他此时为探活阶段 断开连接 或者不要了 恢复设置
     *
     */
    private val channelCaches = ArrayList<IoTP2PRtcPlayerChannelMgr.ChannelCache>()

    // Strong references that keep cached channels alive until their cache entry is released.
    private val heldChannels = ArrayList<IoTRtcPlayerStreamChannel>()

    init {
        // Registered once, when the object is first touched, so cached channels are released for
        // every logout after that.
        IoTDispatcher.on("EVENT_USER_LOGOUT", object : EventEmitter.EventCallback {
            override fun onEvent(vararg args: Any?) {
                clearAll()
            }
        })
    }

    /**
     * 返回当前可用的连接通道 正常使用后续需要释放
     * @param deviceUniqueKey String
     * @param streamChannelId Int
     * @return IoTRtcPlayerStreamChannel?
     */
    @Synchronized
    fun fetchChannel(deviceUniqueKey: String, streamChannelId: Int): IoTRtcPlayerStreamChannel? {
        // Returns the first ready entry, or null when none is ready; a non-null result counts as
        // one more holder and must later be handed back through releaseChannel.
        IoTLogger.d("IoTP2PRtcPlayerChannelMgr", "fetch p2p channel. deviceUniqueKey=${deviceUniqueKey}")
        val p2pChannels = findReadyItems(deviceUniqueKey, streamChannelId)
        if (p2pChannels.isNullOrEmpty()) {
            return null
        }
        // The entry's channel can still be null here if its soft reference was cleared, in which
        // case null is returned and no count changes.
        val p2pChannel = p2pChannels.first().channelRef?.get()
        if (p2pChannel != null) {
            // Example: a new channel goes 1 to 0 in addItem, then back to 1 here, and a second
            // createChannel for the same stream makes it 2.
            p2pChannel.parentCount = p2pChannel.parentCount + 1
            val connectStatus = p2pChannel.connectStatus
            val parentCount = p2pChannel.parentCount
            IoTLogger.i(
                "IoTP2PRtcPlayerChannelMgr",
                "getItem deviceUniqueKey=${deviceUniqueKey} ${connectStatus} parentCount=${parentCount} ${p2pChannel}"
            )
        }
        return p2pChannel
    }

    /**
     * 判断是否有正常连接的队列缓存
     *
     * @param deviceUniqueKey String
     * @param streamChannelId Int?
     * @return IoTRtcPlayerStreamChannel?
     */
    @Synchronized
    fun checkExistSuccess(
        deviceUniqueKey: String,
        streamChannelId: Int? = null
    ): IoTRtcPlayerStreamChannel? {
        // Null means the device has no entries at all; an empty list means entries exist but none
        // is connected with a live handle.
        val channelCaches = findSuccessItems(deviceUniqueKey)
        if (channelCaches.isNullOrEmpty()) {
            return null
        }
        // A matching stream id is preferred; without one the code falls back to the first
        // connected channel of any stream id.
        if (streamChannelId != null) {
            var channelCache = channelCaches.firstOrNull {
                it.streamChannelId == streamChannelId
            }
            if (channelCache != null) {
                return channelCache.channelRef?.get()
            }
        }
        return channelCaches.first().channelRef?.get()
    }

    /**
     * 判断是否有正常连接的队列缓存(指定媒体格式判断)
     *
     * @param deviceUniqueKey String
     * @param videoCodec String?
     * @param audioCodec String?
     * @return IoTRtcPlayerStreamChannel?
     */
    @Synchronized
    fun checkExistSuccess(
        deviceUniqueKey: String,
        videoCodec: String?,
        audioCodec: String?
    ): IoTRtcPlayerStreamChannel? {
        // Unlike the overload above, this one ignores the stream id and matches only the codec
        // pair.
        val channelCaches = findSuccessItems(deviceUniqueKey)
        if (channelCaches.isNullOrEmpty()) {
            return null
        }
        var channelCache = channelCaches.firstOrNull {
            var item = it.channelRef?.get()

            val playerParam: IoTRtcPlayerParam? = item?.rtcParam;
            // Both codecs must be equal, and null counts as equal to null, so a request without an
            // audio codec matches only channels also without one.
            if (playerParam != null && (playerParam.videoCodec == videoCodec && playerParam.audioCodec == audioCodec)) {
                return@firstOrNull true
            }
            return@firstOrNull false
        }
        return channelCache?.channelRef?.get()
    }

    /**
     * 释放缓存 应该在引用数为0 且 （连接状态为失败 或者 当前已经没有引用）
     * @param channelCache ChannelCache
     */
    fun releaseCacheItem(channelCache: IoTP2PRtcPlayerChannelMgr.ChannelCache) {
        IoTLogger.d(
            "IoTP2PRtcPlayerChannelMgr",
            "releaseCache. deviceUniqueKey=${channelCache.deviceUniqueKey}"
        )
        // Tears down the connection before the entry forgets the channel, because after
        // clearChannelRef nothing in the cache can reach it.
        channelCache?.channelRef?.get()?.releaseRtc()
        // Removal is by identity, so an equal but distinct channel object stays held.
        channelCache.channelRef?.get()?.let { ch -> heldChannels.removeAll { it === ch } }
        // Not synchronized itself; callers inside this object hold the lock, and an outside caller
        // must also remove the entry from channelCaches.
        channelCache.clearChannelRef()
    }

    /**
     * 引用数减一并将通道加入缓存 引用数为0且连接失败时删除对应缓存
     * @param p2pChannel IoTRtcPlayerStreamChannel
     * @param deviceUniqueKey String
     */
    fun addItem(p2pChannel: IoTRtcPlayerStreamChannel, deviceUniqueKey: String) {
        val streamChannelId = p2pChannel.streamChannelId
        // Hands back one holder's count; this is the decrement half of the counting that
        // fetchChannel raises.
        p2pChannel.parentCount = p2pChannel.parentCount - 1
        val connectStatus = p2pChannel.connectStatus
        val parentCount = p2pChannel.parentCount
        IoTLogger.i(
            "IoTP2PRtcPlayerChannelMgr",
            "addItem deviceUniqueKey=${deviceUniqueKey} ${connectStatus} parentCount=${parentCount} ${p2pChannel}"
        )
        // Only a failed channel with no holders is dropped here; a failed channel still in use, or
        // an idle healthy one, stays cached.
        if (p2pChannel.parentCount == 0
            && p2pChannel.connectStatus == IoTRtcPlayerStreamChannel.ChannelConnectState.FAILED
        ) {

            //存在多个引用  connectStatus 为 false 则需要全部清除
            removeItem(
                deviceUniqueKey,
                streamChannelId,
                p2pChannel
            )
            return
        }
        //添加通道缓存信息
        val originCacheItem = findItems(deviceUniqueKey, streamChannelId).firstOrNull {
            return@firstOrNull it.channelRef?.get() === p2pChannel
        }
        // The entry is already cached, so only the count change above applies and no duplicate
        // entry is added.
        if (originCacheItem != null) {
            return
        }
        IoTLogger.d(
            "IoTP2PRtcPlayerChannelMgr",
            "addItem deviceUniqueKey=${deviceUniqueKey} ${streamChannelId} cacheSize=${channelCaches.size} ${p2pChannel}"
        )
        // Added with a count that may be zero, which leaves an unreferenced but live channel
        // available for later reuse.
        channelCaches.add(
            ChannelCache(
                deviceUniqueKey,
                streamChannelId,
                SoftReference<IoTRtcPlayerStreamChannel>(p2pChannel)
            )
        )
        // This strong reference keeps the soft reference above from being cleared while the entry
        // exists.
        heldChannels.add(p2pChannel)
    }

    /**
     * 删除对应缓存
     * @param deviceUniqueKey String
     * @param streamChannelId Int
     * @param channel IoTRtcPlayerStreamChannel? 为空时删除全部匹配的缓存
     */
    @Synchronized
    fun removeItem(
        deviceUniqueKey: String,
        streamChannelId: Int,
        channel: IoTRtcPlayerStreamChannel? = null
    ) {
        IoTLogger.d(
            "IoTP2PRtcPlayerChannelMgr",
            "removeItem deviceUniqueKey=${deviceUniqueKey} ${streamChannelId} ${channel}"
        )
        // findItems returns a copy, so removing from channelCaches inside this loop does not
        // disturb the iteration.
        findItems(deviceUniqueKey, streamChannelId).forEach {
            val p2pChannel = it?.channelRef?.get()
            IoTLogger.d(
                "IoTP2PRtcPlayerChannelMgr",
                "removeItem deviceUniqueKey=${deviceUniqueKey} ${streamChannelId} "
                        + " forEach ${p2pChannel}"
            )
            // Here the match uses equality, while addItem and releaseCacheItem compare by
            // identity.
            if (channel == null || p2pChannel == channel) {
                channelCaches.remove(it)
                releaseCacheItem(it)
            }
        }
    }

    /**
     * 查找对应产品设备型号的缓存
     * @param deviceUniqueKey String
     * @param streamChannelId Int?
     * @return ArrayList<IoTP2PRtcPlayerChannelMgr.ChannelCache>
     */
    fun findItems(deviceUniqueKey: String, streamChannelId: Int?): ArrayList<ChannelCache> {
        // A null stream id matches every stream of the device.
        var results = ArrayList<ChannelCache>()
        channelCaches.forEach {
            if (it.deviceUniqueKey == deviceUniqueKey
                && (streamChannelId == null || it.streamChannelId == streamChannelId)
            ) {
                results.add(it)
            }
        }
        return results
    }

    /**
     * 查找连接成功且可用的缓存
     * @param deviceUniqueKey String
     * @return ArrayList<IoTP2PRtcPlayerChannelMgr.ChannelCache>?
     */
    fun findSuccessItems(deviceUniqueKey: String): ArrayList<IoTP2PRtcPlayerChannelMgr.ChannelCache>? {
        var results = ArrayList<IoTP2PRtcPlayerChannelMgr.ChannelCache>()
        val channelCaches =
            findItems(deviceUniqueKey, null)
        // Returns null, not an empty list, when the device has no entries, and callers must handle
        // both.
        if (channelCaches.isEmpty()) {
            return null
        }
        channelCaches.forEach {
            val p2pChannel = it.channelRef?.get()
            // A zero handle is treated as not usable even when the status reports success.
            if (p2pChannel != null && p2pChannel.connectStatus == IoTRtcPlayerStreamChannel.ChannelConnectState.SUCCESS
                && p2pChannel.handle != 0L
            ) {
                //连接正常且可用
                results.add(it)
            }
        }
        return results
    }

    /**
     * 查找可用的缓存 （包括可以探测中的、正常连接中的）
     * @param deviceUniqueKey String
     * @param streamChannelId Int?
     * @return ArrayList<IoTP2PRtcPlayerChannelMgr.ChannelCache>?
     */
    fun findReadyItems(
        deviceUniqueKey: String,
        streamChannelId: Int?
    ): ArrayList<IoTP2PRtcPlayerChannelMgr.ChannelCache>? {
        val channelCaches =
            findItems(deviceUniqueKey, streamChannelId)
        // Null when nothing is cached for the key; an empty list when entries exist but none is
        // ready.
        if (channelCaches.isEmpty()) {
            return null
        }
        var results = ArrayList<IoTP2PRtcPlayerChannelMgr.ChannelCache>()
        channelCaches.forEach {
            val p2pChannel = it.channelRef?.get()
            val isReady =
                p2pChannel != null && p2pChannel.connectStatus != IoTRtcPlayerStreamChannel.ChannelConnectState.FAILED
                        && p2pChannel.handle != 0L
            // A lookup also purges: a failed or handle-less channel with no holders is removed and
            // released as a side effect, while one still held is only skipped.
            if (!isReady && p2pChannel != null && p2pChannel.parentCount == 0) {
                removeItem(
                    deviceUniqueKey, p2pChannel.streamChannelId,
                    channel = p2pChannel
                )
            }
            if (isReady) {
                //连接正常且可用
                results.add(it)
            }
        }
        return results
    }

    /**
     * 判断是否有正常连接的队列缓存
     *
     * @param deviceUniqueKey String
     * @param streamChannelId Int?
     * @return Int
     */
    fun checkExist(deviceUniqueKey: String, streamChannelId: Int?): Int? {
        // The object's own monitor is the same one that the @Synchronized methods and
        // createChannel use, and it is reentrant, so nested calls do not deadlock.
        synchronized(this) {
            val channelCaches = findReadyItems(deviceUniqueKey, streamChannelId)
            if (channelCaches.isNullOrEmpty()) {
                return null
            }
            // Only the id is returned and no count is raised; fetchChannel does that separately.
            return channelCaches.first().streamChannelId
        }
    }

    @Synchronized
    fun clearAll() {
        IoTLogger.d("IoTP2PRtcPlayerChannelMgr", "clearAll ${channelCaches.size}")
        // Each entry's channel is released before the list is emptied, which also drops its strong
        // reference from heldChannels.
        channelCaches.forEach {
            releaseCacheItem(it)
        }
        if (channelCaches.isNotEmpty()) {
            channelCaches.clear()
        }
    }

    /**
     * 创建连接通道
     * @param signalingProtocol AbstractSignalingProtocol
     * @param context Context
     * @param deviceUniqueKey String
     * @param strategy String
     * @param rtcPlayerParam IoTRtcPlayerParam
     * @return IoTRtcPlayerStreamChannel
     */
    fun createChannel(
        signalingProtocol: AbstractSignalingProtocol,
        context: Context,
        deviceUniqueKey: String,
        strategy: String,
        rtcPlayerParam: IoTRtcPlayerParam
    ): IoTRtcPlayerStreamChannel {
        // Holding the lock across check, create and fetch keeps two callers from building two
        // channels for the same stream.
        synchronized(IoTP2PRtcPlayerChannelMgr) {
            var streamChannelId = rtcPlayerParam.streamChannelId

            // 是否存在已有通道(连接状态非FAILED 或者 已经存在) 存在则重新使用
            val existDeviceStreamChannelId = checkExist(deviceUniqueKey, streamChannelId)
            // Any cached channel that is not failed and has a handle is reused, even one still
            // connecting.
            if (existDeviceStreamChannelId != null) {
                val msg =
                    "p2p channel cache exists device=${deviceUniqueKey} ${streamChannelId}"
                IoTLogger.i("IoTP2PRtcPlayerChannelMgr", msg)
                return fetchChannel(deviceUniqueKey, existDeviceStreamChannelId)!!
            } else {
                // 复用已连接状态的渠道
                val successChannel =
                    checkExistSuccess(
                        deviceUniqueKey, rtcPlayerParam.videoCodec, rtcPlayerParam.audioCodec
                    )
                // Reuse can switch to a different stream id than requested when codecs match; the
                // caller then gets that channel's id.
                if (successChannel != null) {
                    streamChannelId = successChannel.streamChannelId
                    return fetchChannel(deviceUniqueKey, streamChannelId)!!
                } else {
                    // 支持视频订阅
                    val supportVideo = if (!rtcPlayerParam.disableVideoStream) 1 else 0
                    // 支持音频订阅
                    val supportAudio = if (!rtcPlayerParam.disableAudioStream) 1 else 0
                    // 支持对讲
                    val supportTalk =
                        if (rtcPlayerParam.p2pTalk && !rtcPlayerParam.talkVideoCodec.isNullOrEmpty()) 1 else 0
                    // The fourth flag is the raw talk request, independent of whether a talk codec
                    // exists.
                    val p2pChannel = IoTRtcPlayerStreamChannel(
                        signalingProtocol,
                        context,
                        supportVideo,
                        supportAudio,
                        supportTalk,
                        if (rtcPlayerParam.p2pTalk) 1 else 0,
                        strategy,
                        0,
                        0,
                        0,
                        0,
                        rtcPlayerParam,
                        ChannelModeEnum.P2P,
                        rtcPlayerParam.hasDataChannel,
                    )
                    // Starts at 1 so that addItem's decrement leaves 0 and fetchChannel below
                    // raises it back to exactly 1.
                    p2pChannel.parentCount = 1
                    addItem(p2pChannel, deviceUniqueKey)
                    val msg =
                        "p2p channel created ${deviceUniqueKey} ${streamChannelId} handle=${p2pChannel}"
                    IoTLogger.i("IoTP2PRtcPlayerChannelMgr", msg)
                    // The lookup uses the id from the request parameters and needs the new channel
                    // to pass findReadyItems, or the non-null assertion throws.
                    return fetchChannel(deviceUniqueKey, streamChannelId)!!
                }
            }
        }
    }

    fun releaseChannel(p2pChannel: IoTRtcPlayerStreamChannel) {
        IoTLogger.i("IoTP2PRtcPlayerChannelMgr", "releaseChannel ${p2pChannel}")
        // The decrement always applies to the channel itself, but the cache lookup uses this
        // concatenated key, so a matching entry is found only when createChannel received the same
        // concatenation.
        synchronized(IoTP2PRtcPlayerChannelMgr) {
            addItem(
                p2pChannel,
                "${p2pChannel.rtcParam.productKey}${p2pChannel.rtcParam.deviceName}"
            )
        }
    }
}
