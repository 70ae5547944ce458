/*
 * Fetches the network-bootable product configuration from the gateway and caches it per signed-in
 * user, passing CACHE_FIRST mode and durations of 30 minutes and 1 minute to RequestSampleCache.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libuserdevicemgr.model.BindProductConfigRsp

class ConfigProductKeysCache : RequestSampleCache<BindProductConfigRsp>(
    RequestSampleCache.CacheMode.CACHE_FIRST, 30 * 60 * 1000L, 1 * 60 * 1000L) {

    override fun getNewTag(): String = "ConfigProductKeysCache"

    override suspend fun doRequest(params: Map<*, *>): BindProductConfigRsp? {
        val result = GatewayAPIUtil.authRequest("/client/net-bootable/products", null, BindProductConfigRsp::class.java)
        return result.response?.data as? BindProductConfigRsp
    }

    /**
     * Params are ignored; the key is only the current user id, so each account gets its own cached
     * entry.
     */
    override suspend fun getCacheKey(params: Map<*, *>): String {
        return "${IoTUserInfoCenter.userId}"
    }
}
