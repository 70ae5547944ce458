/*
 * Fetches a device's signaling service assignment from the gateway of its current region, with
 * results held by the RequestSampleCache base under a per-region key. doRequest resolves the
 * region through RegionManager, then passes the whole message map to that region's gateway.
 */
package com.ixleto.iot.appsdk.libsignaling.http

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libsignaling.RegionManager
import com.ixleto.iot.appsdk.libsignaling.model.SignalingAddressResp

open class RegionSignalingAddressCache : RequestSampleCache<IoTResponse>(
    RequestSampleCache.CacheMode.CACHE_FIRST,
    5000L
) {
    private val tag = RegionSignalingAddressCache::class.java.simpleName

    override suspend fun doRequest(msg: Map<*, *>): IoTResponse? {
        // The message must carry "iotId" as a String or the cast throws; "region" may be absent.
        val iotId = msg["iotId"] as String
        val region = msg["region"] as? String
        // Resolve the device's region first; the signaling request goes to that region's gateway
        val regInfo = RegionManager.getCurrentRegion(iotId, region)
        // No known region, or no "gateway" entry for it, ends the request with a null response.
        val gatewayHost = regInfo?.gatewayHost ?: return null

        val result = GatewayAPIUtil.authRequest(
            gatewayHost.protocol,
            gatewayHost.domain,
            "/client/thing/signaling/services/assign",
            msg,
            SignalingAddressResp::class.java,
            3
        )

        return result.response
    }

    /**
     * Devices in the same region share one entry, and without a region the iotId is the key:
     * {iotId=a} keys on "a", {iotId=a, region=r} on "r".
     */
    final override suspend fun getCacheKey(msg: Map<*, *>): String {
        val iotId = msg["iotId"] as String
        val region = msg["region"] as String?
        return region ?: iotId
    }

    override fun getNewTag(): String {
        return tag
    }
}
