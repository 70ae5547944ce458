/*
 * Fetches the region list from /client/region/all through an authenticated gateway request. The
 * response is cached under one fixed key, so every caller shares a single result.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libsignaling.model.RegionAllRsp

/**
 * CACHE_FIRST, with 5 * 60 * 1000 = 300,000, which is five minutes if read as milliseconds.
 */
open class RegionAllCache : RequestSampleCache<IoTResponse>(
    RequestSampleCache.CacheMode.CACHE_FIRST, 5 * 60 * 1000L
) {
    private val cacheTag = "RegionAllCache"

    override fun getNewTag(): String {
        return cacheTag
    }

    override suspend fun doRequest(params: Map<*, *>): IoTResponse? {
        return GatewayAPIUtil.authRequest("/client/region/all", params, RegionAllRsp::class.java).response
    }

    // Every request shares a single cache entry, regardless of params
    final override suspend fun getCacheKey(params: Map<*, *>): String {
        return getNewTag()
    }
}
