/*
 * Caches region-history responses per device. The base cache is built in cache-first mode with a
 * value of 15 * 1000 = 15000, and entries are keyed by each request's iotId. doRequest fetches
 * fresh data through GatewayAPIUtil.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libsignaling.model.RegionHistoryRsp

open class RegionHistoryCache: RequestSampleCache<IoTResponse>(RequestSampleCache.CacheMode.CACHE_FIRST, (15 * 1000).toLong()){
    private val tag = RegionHistoryCache::class.java.simpleName

    /**
     * Final, so subclasses keep the iotId key. A params map without a String iotId makes the cast
     * throw.
     */
    final override suspend fun getCacheKey(params: Map<*, *>): String {
        return params["iotId"] as String
    }

    override fun getNewTag(): String? {
        return tag
    }

    override suspend fun doRequest(params: Map<*, *>): IoTResponse? {
        val response = GatewayAPIUtil.authRequest("/client/thing/region/history", params, RegionHistoryRsp::class.java, 3)
        return response.response
    }
}
