/*
 * Keeps a reference-counted cache of CMS-mode RTC player stream channels so that callers asking
 * for the same device key, stream channel id and stream channel mode share one channel.
 * createChannel either reuses a cached channel, builds and caches a new one when join-lens-stream
 * support is set, or builds an uncached one otherwise, and every path raises the channel's
 * parentCount by one. releaseChannel lowers that count for cached channels and tears a channel
 * down once the count falls to zero or below. Uncached channels are torn down on their first
 * release, and all cache access runs under this object's monitor.
 */
package com.ixleto.iot.appsdk.libplayer.rtc

import android.content.Context
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libplayer.enums.ChannelModeEnum
import com.ixleto.iot.appsdk.libsignaling.signaling.AbstractSignalingProtocol

object IoTCmsRtcPlayerChannelMgr {
    /**
     * Entries are appended only by addItem and removed only by releaseChannel.
     */
    private val channelCacheList = arrayListOf<ChannelCache>()

    /**
     * Appends without checking for an existing match, so callers must look up first. createChannel
     * does this under the same lock.
     */
    @Synchronized
    private fun addItem(
        deviceUniqueKey: String,
        streamChannelId: Int,
        streamChannelMode: Int,
        channel: IoTRtcPlayerStreamChannel
    ) {
        IoTLogger.d(
            "IoTCmsRtcPlayerChannelMgr",
            "addItem deviceUniqueKey=${deviceUniqueKey}  streamChannelId=${streamChannelId} streamChannelMode=${streamChannelMode} handle=${channel.handle} cacheSize=${channelCacheList.size}"
        )

        channelCacheList.add(
            ChannelCache(
                deviceUniqueKey,
                streamChannelId,
                streamChannelMode,
                channel
            )
        )
    }

    /**
     * Returns null when nothing matches. If duplicate entries exist, the earliest one added wins,
     * because find scans in list order.
     */
    @Synchronized
    private fun findItem(
        deviceUniqueKey: String,
        streamChannelId: Int,
        streamChannelMode: Int
    ): ChannelCache? {
        return channelCacheList.find {
            deviceUniqueKey == it.deviceUniqueKey && streamChannelId == it.streamChannelId && streamChannelMode == it.streamChannelMode
        }
    }

    /**
     * Each returned channel must be paired with a releaseChannel call, since every call here
     * counts one more holder.
     */
    fun createChannel(
        signalingProtocol: AbstractSignalingProtocol,
        context: Context,
        deviceUniqueKey: String,
        rtcPlayerParam: IoTRtcPlayerParam
    ): IoTRtcPlayerStreamChannel {
        val param = rtcPlayerParam
        val streamChannelId = param.streamChannelId
        val streamChannelMode = param.streamChannelMode
        // Lookup and insertion share one lock with releaseChannel, so two concurrent creates for
        // the same key cannot both miss and add duplicates. The monitor is reentrant, so the
        // synchronized helpers can be called from inside it.
        synchronized(this) {
            if (param.isSupportJoinLensStream) {
                // Key, id and mode must all match, so a different mode for the same device and id
                // yields a separate channel.
                val channelCache = findItem(deviceUniqueKey, streamChannelId, streamChannelMode)
                if (null != channelCache) {
                    val channel = channelCache!!.getChannel()
                    IoTLogger.i(
                        "IoTCmsRtcPlayerChannelMgr",
                        "cms createChannel cache exists  device=${deviceUniqueKey}  streamChannelId=${streamChannelId} streamChannelMode=${streamChannelMode} handle=${channel.handle} cnt=${channel.parentCount}"
                    )
                    // Example: a cached channel at count 1 becomes 2 here, so it survives the next
                    // release and closes only after the second.
                    channel.parentCount = channel.parentCount + 1
                    return channel
                }

                // The shared channel works on a copy of the parameters, always for lens 0
                val lensParam = param.clone()
                lensParam.lensId = 0
                // Video and audio are passed as 1 or 0, depending on whether the copied parameters
                // disable that stream.
                var cmsChannel = IoTRtcPlayerStreamChannel(
                    signalingProtocol,
                    context,
                    if (!lensParam.disableVideoStream) 1 else 0,
                    if (!lensParam.disableAudioStream) 1 else 0,
                    0,
                    0,
                    "",
                    0,
                    0,
                    0,
                    0,
                    lensParam,
                    ChannelModeEnum.CMS,
                    false
                )

                // Cached under the key and the id and mode read from the caller's parameters, not
                // from the copy.
                addItem(deviceUniqueKey, streamChannelId, streamChannelMode, cmsChannel!!)

                IoTLogger.i(
                    "IoTCmsRtcPlayerChannelMgr",
                    "cms createChannel ${deviceUniqueKey}  ${streamChannelId} ${streamChannelMode} handle=${cmsChannel!!.handle} lensCount=${param?.lensCount}"
                )
                cmsChannel!!.parentCount = cmsChannel!!.parentCount + 1
                return cmsChannel!!
            } else {
                // Without join-lens support, every call builds a fresh channel that is never
                // cached, using the caller's parameters directly with no lens override.
                var cmsChannel = IoTRtcPlayerStreamChannel(
                    signalingProtocol,
                    context,
                    if (!param!!.disableVideoStream) 1 else 0,
                    if (!param.disableAudioStream) 1 else 0,
                    0,
                    0,
                    "",
                    0,
                    0,
                    0,
                    0,
                    param,
                    ChannelModeEnum.CMS,
                    false
                )

                // The count is still raised, but releaseChannel never finds this channel in the
                // cache and tears it down on its first release.
                cmsChannel!!.parentCount = cmsChannel!!.parentCount + 1
                return cmsChannel!!
            }
        }
    }

    /**
     * Takes the same lock as createChannel, so a release cannot interleave with the
     * lookup-then-add there.
     */
    @Synchronized
    fun releaseChannel(cmsChannel: IoTRtcPlayerStreamChannel) {
        val param = cmsChannel!!.rtcParam
        // This key is built only for the log line. The cache lookup below matches by channel, not
        // by key.
        val deviceUniqueKey = param.productKey + param.deviceName
        val channelCache = channelCacheList.find { it.getChannel() == cmsChannel!! }

        IoTLogger.i(
            "IoTCmsRtcPlayerChannelMgr",
            "cms releaseChannel device=${deviceUniqueKey} streamChannelId=${param.streamChannelId} streamChannelMode=${param.streamChannelMode} handle=${cmsChannel?.handle} cnt=${cmsChannel?.parentCount} ${channelCache}"
        )
        // Cached path: decrement the count, and only when no holders remain, release the RTC side
        // and drop the entry so the next create builds a fresh channel.
        if (null != channelCache) {
            cmsChannel!!.parentCount =
                cmsChannel!!.parentCount - 1

            if (cmsChannel!!.parentCount <= 0) {
                cmsChannel!!.releaseRtc()
                channelCacheList.remove(channelCache)
            }
        } else {
            // Uncached channels are released on every call, whatever their parentCount.
            cmsChannel!!.releaseRtc()
        }
    }

    /**
     * Binds a shared channel to the device key, id and mode it was created for.
     */
    class ChannelCache(
        val deviceUniqueKey: String,
        val streamChannelId: Int,
        val streamChannelMode: Int,
        val cmsChannel: IoTRtcPlayerStreamChannel
    ) {
        fun getChannel(): IoTRtcPlayerStreamChannel {
            return cmsChannel
        }

        /**
         * Value equality over all four fields. The list remove in releaseChannel relies on this to
         * drop the matching entry.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ChannelCache) return false
            val that = other
            if (deviceUniqueKey != that.deviceUniqueKey) return false
            if (streamChannelId != that.streamChannelId) return false
            if (streamChannelMode != that.streamChannelMode) return false
            if (cmsChannel != that.cmsChannel) return false
            return true
        }

        /**
         * Combines the same four fields as equals with a 31 multiplier, so equal entries always
         * get equal hashes.
         */
        override fun hashCode(): Int {
            var result = deviceUniqueKey.hashCode()
            result = 31 * result + streamChannelId.hashCode()
            result = 31 * result + streamChannelMode.hashCode()
            result = 31 * result + cmsChannel.hashCode()
            return result
        }

        override fun toString(): String {
            return "ChannelCache(deviceUniqueKey=$deviceUniqueKey, streamChannelId=$streamChannelId, streamChannelMode=$streamChannelMode, cmsChannel=$cmsChannel)"
        }

    }
}
