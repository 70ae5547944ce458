package com.ixleto.iot.appsdk.libapiclient

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Caches the result of a request per cache key for expireTime ms.
 * CACHE_FIRST answers from a live entry unless the caller forces a request; CACHE_ONLY answers
 * from a live entry even then, so callers within expireTime share one request. Requests for one
 * key run one at a time, so a caller that waited gets the entry the first one stored.
 * Expired entries stay readable through getCache (for incremental updates) until a request sweeps
 * them out: the first sweep comes initialDelayTime ms after creation, the next ones expireTime ms
 * apart.
 */
abstract class RequestSampleCache<T>(
    private val mode: CacheMode = CacheMode.CACHE_FIRST,
    private val expireTime: Long = DEFAULT_EXPIRE_TIME,
    initialDelayTime: Long = expireTime
) {
    enum class CacheMode {
        CACHE_FIRST,
        CACHE_ONLY
    }

    private class Entry<T>(val value: T, val time: Long)

    private val entries = ConcurrentHashMap<String, Entry<T>>()
    private val locks = ConcurrentHashMap<String, Mutex>()

    protected val TAG: String
        get() = getNewTag() ?: "RequestSampleCache"

    @Volatile
    private var nextSweepTime = System.currentTimeMillis() + initialDelayTime

    abstract fun getNewTag(): String?

    abstract suspend fun getCacheKey(params: Map<*, *>): String?

    abstract suspend fun doRequest(params: Map<*, *>): T?

    /**
     * The cached value, or a new one from doRequest (stored when not null). Null when the request
     * gave nothing.
     */
    suspend fun request(params: Map<*, *>, forceRequest: Boolean = false): T? {
        val now = System.currentTimeMillis()
        if (now >= nextSweepTime) {
            nextSweepTime = now + expireTime
            entries.values.removeIf { now - it.time >= expireTime }
        }
        val key = getCacheKey(params) ?: return doRequest(params)
        return locks.getOrPut(key) { Mutex() }.withLock {
            val entry = entries[key]
            val live = entry != null && System.currentTimeMillis() - entry.time < expireTime
            if (live && (!forceRequest || mode == CacheMode.CACHE_ONLY)) {
                IoTLogger.d(TAG, "cache hit $key")
                entry!!.value
            } else {
                doRequest(params)?.also { entries[key] = Entry(it, System.currentTimeMillis()) }
            }
        }
    }

    /**
     * The stored value for cacheKey, expired or not.
     */
    suspend fun getCache(cacheKey: String?): T? = cacheKey?.let { entries[it]?.value }

    /**
     * Stores value as new; null drops the entry.
     */
    suspend fun updateCache(key: String, value: T?) {
        if (value == null) entries.remove(key) else entries[key] = Entry(value, System.currentTimeMillis())
    }

    suspend fun remove(params: Map<*, *>) {
        getCacheKey(params)?.let { entries.remove(it) }
    }

    private companion object {
        const val DEFAULT_EXPIRE_TIME = 60 * 1000L
    }
}
