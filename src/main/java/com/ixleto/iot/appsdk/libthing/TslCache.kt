/*
 * Fetches a device's thing model from the gateway, parsed into ThingTSL, and caches it in
 * RequestSampleCache's CACHE_ONLY mode.
 */
package com.ixleto.iot.appsdk.libthing

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libthing.model.ThingTSL

class TslCache : RequestSampleCache<IoTResponse>(RequestSampleCache.CacheMode.CACHE_ONLY) {
    override suspend fun doRequest(params: Map<*, *>): IoTResponse? =
        GatewayAPIUtil.authRequest(
            "/client/thing/tsl/getByProductKey",
            params,
            ThingTSL::class.java
        ).response

    /**
     * Both params entries must be Strings; the key is a plain concatenation, e.g. productKey "pk1"
     * with deviceName "devA" gives "pk1devA".
     */
    override suspend fun getCacheKey(params: Map<*, *>): String =
        (params["productKey"] as String) + (params["deviceName"] as String)

    override fun getNewTag(): String = TSL_CACHE_TAG

    companion object {
        private const val TSL_CACHE_TAG = "TSLCache"
    }
}
