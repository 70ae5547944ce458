package com.ixleto.iot.appsdk.libaccount

import com.ixleto.iot.appsdk.libaccount.model.OssGetDownloadUrlReq
import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache

object OssDownloadPicCache : RequestSampleCache<String>(
    RequestSampleCache.CacheMode.CACHE_FIRST,
    expireTime = 255_600_000L,
    initialDelayTime = 0,
) {
    override fun getNewTag(): String {
        return OssDownloadPicCache::class.java.simpleName
    }

    override suspend fun doRequest(params: Map<*, *>): String? {
        return OssMgr.getDownloadUrl(
            OssGetDownloadUrlReq(
                fileName = params["fileName"] as String,
                expireHours = 72
            )
        )
    }

    /**
     * The key is the file name alone; each URL is asked for 72 hours, longer than the cache keeps
     * it. A missing or non-String fileName throws.
     */
    override suspend fun getCacheKey(params: Map<*, *>): String = params["fileName"] as String

    suspend fun getDownloadUrl(
        fileName: String,
        noCache: Boolean
    ): String? {
        // This key must match the "fileName" read by doRequest and getCacheKey.
        val requestParams: Map<String, Any?> = mapOf("fileName" to fileName)
        return request(requestParams, noCache)
    }
}
