/*
 * Exercises RequestSampleCache through a subclass whose doRequest counts its calls, so each answer
 * shows whether it came from the cache or from a fresh request. The tests cover CACHE_FIRST with
 * and without forceRequest, CACHE_ONLY ignoring forceRequest until the entry is cleared, and an
 * expired entry that getCache still returns until a later request removes it.
 */
package com.ixleto.iot.appsdk.libapiclient

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RequestSampleCacheTest {

    /** Answers "<key>#<n>" for its n-th request. */
    private class CountingCache(mode: CacheMode, expireTime: Long) : RequestSampleCache<String>(mode, expireTime) {
        var requests = 0

        override fun getNewTag() = "CountingCache"

        override suspend fun getCacheKey(params: Map<*, *>) = params["key"] as String

        /**
         * The counter is pre-incremented, so the first request answers "#1" and the suffix equals
         * the number of doRequest calls so far.
         */
        override suspend fun doRequest(params: Map<*, *>) = "${params["key"]}#${++requests}"
    }

    private val a = mapOf("key" to "a")
    private val b = mapOf("key" to "b")

    @Test
    fun cacheFirstAnswersFromTheCacheUnlessForced() = runBlocking {
        val cache = CountingCache(RequestSampleCache.CacheMode.CACHE_FIRST, 60_000)
        // A miss calls doRequest; the next identical request is served from the entry, so the
        // counter stays at 1.
        assertEquals("a#1", cache.request(a))
        assertEquals("a#1", cache.request(a))
        assertEquals("b#2", cache.request(b))
        assertEquals("a#3", cache.request(a, forceRequest = true))
        assertEquals("a#3", cache.request(a))
    }

    @Test
    fun cacheOnlyAnswersFromTheCacheEvenWhenForced() = runBlocking {
        val cache = CountingCache(RequestSampleCache.CacheMode.CACHE_ONLY, 60_000)
        assertEquals("a#1", cache.request(a))
        // In CACHE_ONLY mode forceRequest is ignored while an entry exists.
        assertEquals("a#1", cache.request(a, forceRequest = true))
        // Writing null for the key clears the entry, so the next request must call doRequest
        // again.
        cache.updateCache("a", null)
        assertEquals("a#2", cache.request(a, forceRequest = true))
    }

    @Test
    fun anExpiredEntryIsRequestedAgainButStaysReadableUntilSwept() = runBlocking {
        val cache = CountingCache(RequestSampleCache.CacheMode.CACHE_FIRST, 100)
        assertEquals("a#1", cache.request(a))
        Thread.sleep(150)
        // 150 ms is past the 100 ms expiry, yet getCache still returns the stale value.
        assertEquals("a#1", cache.getCache("a"))
        assertEquals("b#2", cache.request(b))
        assertEquals(null, cache.getCache("a"))
        assertEquals("a#3", cache.request(a))
    }
}
