/*
 * Fetches a thing's signaling address through a special-region gateway: doRequest looks up the
 * current region for the iotId and optional region, then sends an authenticated request to that
 * region's gateway on the assign path. It keeps the parent's request flow and overrides only the
 * network call and log tag.
 */
package com.ixleto.iot.appsdk.libsignaling.http

import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.utils.SpecialGatewayAPIUtil
import com.ixleto.iot.appsdk.libsignaling.SpecialRegionManager
import com.ixleto.iot.appsdk.libsignaling.model.RegionInfo
import com.ixleto.iot.appsdk.libsignaling.model.SignalingAddressResp

class SpecialSignalingAddressRequest : RegionSignalingAddressCache() {
    private val tag = SpecialSignalingAddressRequest::class.java.simpleName
    override suspend fun doRequest(map: Map<*, *>): IoTResponse {
        val iotId = map["iotId"] as String
        val region = map["region"] as? String
        val currentRegion: RegionInfo? =
            SpecialRegionManager.getCurrentRegion(iotId, region)
        // With no region found, protocol and domain both pass as null to the gateway call.
        val gatewayHost = currentRegion?.gatewayHost
        return SpecialGatewayAPIUtil.authRequest(
            gatewayHost?.protocol, gatewayHost?.domain,
            "/client/thing/signaling/services/assign",
            map, SignalingAddressResp::class.java, 3
        ).response
    }

    override fun getNewTag(): String {
        return tag
    }
}
