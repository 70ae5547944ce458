/*
 * Fetches a signaling service assignment through GatewayAPIUtil.authRequest without naming a host,
 * unlike the region variant, and caches it under a fixed key.
 */
package com.ixleto.iot.appsdk.libsignaling.http

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libsignaling.model.SignalingAddressResp

class UserSignalingAddressCache : RequestSampleCache<IoTResponse>(
    RequestSampleCache.CacheMode.CACHE_FIRST,
    5000L
) {
    private val tag = UserSignalingAddressCache::class.java.simpleName

    override suspend fun doRequest(msg: Map<*, *>): IoTResponse? {
        val result = GatewayAPIUtil.authRequest(
            "/client/signaling/services/assign",
            msg,
            SignalingAddressResp::class.java,
            3
        )
        return result.response
    }

    /**
     * Every call maps to this one constant key, whatever the message holds. A message with
     * different fields can therefore be served the entry stored for an earlier one.
     */
    override suspend fun getCacheKey(msg: Map<*, *>): String {
        return "UserSignalingCache"
    }

    override fun getNewTag(): String {
        return tag
    }
}
