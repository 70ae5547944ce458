package com.ixleto.iot.appsdk.libplayer

import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.dispatch.IoTDispatcher
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerStateEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerTypeEnum

import java.lang.ref.SoftReference

/**
 * 播放器缓存
 *
 */
object IoTPlayerCache {

    // 最大缓存播放器
    var maxCacheSize = 5

    /**
     * Insertion order: index 0 is the oldest entry and the first to be evicted.
     */
    private val cachedPlayers = mutableListOf<CacheEntry>()

    /**
     * Registered when the object is first accessed, so the logout listener exists only after some
     * member of the cache has been used.
     */
    init {
        IoTDispatcher.on(
            "EVENT_USER_LOGOUT",
            object : EventEmitter.EventCallback {
                override fun onEvent(vararg args: Any?) {
                    clearAll()
                }
            })
    }

    /**
     * mediaPlayerRef can become null through clearMediaPlayerRef, or its referent can be reclaimed
     * under memory pressure; in both cases queryEntries no longer matches the entry.
     */
    data class CacheEntry(val deviceUniqueKey: String, val lensId: Int?, var mediaPlayerRef: SoftReference<IoTMediaPlayer>?){
        fun clearMediaPlayerRef(){
            mediaPlayerRef = null
        }

        override fun toString(): String {
            return "PlayerCache(deviceUniqueKey=$deviceUniqueKey, lensId=$lensId, mediaPlayer=$mediaPlayerRef)"
        }
    }

    /**
     * 根据 deviceUniqueKey 移除缓存
     *
     * @param deviceUniqueKey 设备或通道唯一标识
     */
    fun removePlayer(deviceUniqueKey: String) {
        // With no lens id filter, this releases the entries for every lens of the key.
        return synchronized(this) {
                IoTLogger.d("IoTPlayerCache", "removePlayer deviceUniqueKey=$deviceUniqueKey")
                queryEntries(deviceUniqueKey, null, null).forEach {
                    it.releaseEntry()
                    cachedPlayers.remove(it)
                }
        }
    }

    /**
     * 查询播放器缓存项
     *
     * @param deviceUniqueKey 设备或通道唯一标识
     * @param lensId          多通道设备角标
     * @param playerType      播放类型
     * @return 播放器缓存项
     */
    private fun queryEntries(
        deviceUniqueKey: String,
        lensId: Int?,
        playerType: IoTPlayerTypeEnum?
    ): List<CacheEntry> {

        // Entries whose player has been reclaimed never match, so they stay in the list until they
        // are evicted or clearAll runs.
        return cachedPlayers.filter {
            var selected = it.deviceUniqueKey == deviceUniqueKey && it.mediaPlayerRef?.get() != null

            // 匹配通道
            if (selected && lensId != null) {
                // A null lensId matches any lens, so only the key has to match.
                selected = lensId == it.lensId
            }

            // 匹配播放类型
            if (selected && playerType != null) {
                // A null playerType skips this check.
                selected = it.mediaPlayerRef?.get()?.playerType == playerType
            }

            selected
        }
    }


    /**
     * 根据 deviceUniqueKey 移除缓存
     *
     * @param deviceUniqueKey 设备或通道唯一标识
     */
    fun removePlayer(deviceUniqueKey: String, lensId: Int?) {
        return synchronized(this) {
            IoTLogger.d(
                "IoTPlayerCache",
                "removePlayer deviceUniqueKey=$deviceUniqueKey lensId=$lensId"
            )
            queryEntries(deviceUniqueKey, lensId, null).forEach {
                cachedPlayers.remove(it)
                it.releaseEntry()
            }
        }
    }

    /**
     * 添加播放器
     *
     * @param deviceUniqueKey 设备或通道唯一标识
     * @param mediaPlayer     播放器实例
     */
    fun addPlayer(deviceUniqueKey: String, lensId: Int?, mediaPlayer: IoTMediaPlayer) {

        return synchronized(this) {

            // A key and lens pair that already has a live, non-errored player is not added again;
            // the new player is neither cached nor released.
            if (checkExistPlayer(deviceUniqueKey, lensId) != null) {
                return
            }

            // Example: with maxCacheSize 5 and five entries, index 0 is released and removed,
            // leaving four, and the add brings the list back to five. Eviction happens only on the
            // non-duplicate path.
            if (cachedPlayers.size >= maxCacheSize) {
                val oldestEntry = cachedPlayers.removeAt(0)
                oldestEntry.releaseEntry()
            }

            val playerType = mediaPlayer.playerType
            IoTLogger.d("IoTPlayerCache", "addPlayer deviceUniqueKey=$deviceUniqueKey lensId=$lensId playerType=$playerType cacheSize=${cachedPlayers.size}")
            cachedPlayers.add(
                CacheEntry(
                    deviceUniqueKey,
                    lensId,
                    SoftReference(mediaPlayer)
                )
            )
        }
    }

    /**
     * 检查是否存在已缓存的播放器实例
     *
     * @param deviceUniqueKey 设备或通道唯一标识
     */
    fun checkExistPlayer(deviceUniqueKey: String, lensId: Int?): IoTMediaPlayer? {

        return synchronized(this) {

            val entries = queryEntries(deviceUniqueKey, lensId, null)

            if (entries.isNotEmpty()) {

                val existPlayer = entries.first().mediaPlayerRef?.get()

                // 播放错误的
                if (existPlayer == null || existPlayer.getPlayStatus() == IoTPlayerStateEnum.ERROR) {
                    removePlayer(deviceUniqueKey, lensId)
                    null
                } else {
                    existPlayer
                }

            } else {
                null
            }
        }
    }

    /**
     * 清除所有缓存
     */
    fun clearAll() {
        return synchronized(this) {
                IoTLogger.d("IoTPlayerCache", "clearAll ${cachedPlayers.size}")
                // Every entry is released, dead references included, before the list is emptied.
                cachedPlayers.forEach {
                    it.releaseEntry()
                }
                if (cachedPlayers.isNotEmpty()) {
                    cachedPlayers.clear()
                }
        }
    }

    /**
     * 获取播放器
     *
     * @param deviceUniqueKey  设备或通道唯一标识
     * @param lensId           多通道设备角标
     * @param playerType       播放类型
     */
    fun getPlayer(deviceUniqueKey: String, lensId: Int?, playerType: IoTPlayerTypeEnum): IoTMediaPlayer? {
        return synchronized(this) {

            IoTLogger.d(
                "IoTPlayerCache",
                "fetch player. deviceUniqueKey=$deviceUniqueKey"
            )
            val entries = queryEntries(deviceUniqueKey, lensId, playerType)

            if (entries.isNotEmpty()) {

                // The entry leaves the cache without releaseEntry, so the player keeps running and
                // the caller now owns it.
                val entry = entries.first()
                val player = entry.mediaPlayerRef?.get()
                cachedPlayers.remove(entry)
                player

            } else {
                // When nothing matches the requested type, entries for the same key and lens with
                // other types are stopped and removed. With a null lensId, this covers all lenses
                // of the key.
                removePlayer(deviceUniqueKey, lensId)
                null
            }
        }
    }

    /**
     * 清理缓存实例
     */
    private fun CacheEntry.releaseEntry() {
        IoTLogger.d("IoTPlayerCache", "releaseCache. deviceUniqueKey=$deviceUniqueKey")
        // The player is stopped and its listener detached before the reference is cleared, so a
        // released player sends no further callbacks.
        mediaPlayerRef?.get()?.apply {
            stop()
            playerListener = null
        }//停止播放
        clearMediaPlayerRef()
    }
}
