/*
 * Caches thing-info responses keyed by the request's iotId. A cache miss is filled by an
 * authorized gateway call to the thing-info endpoint, and invalidate writes null for one iotId.
 */
package com.ixleto.iot.appsdk.libthing

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.callback.IoTSuspendResponse
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libthing.model.ThingInfo

class ThingInfoCache : RequestSampleCache<IoTResponse>() {

    override fun getNewTag(): String {
        return "ThingInfoCache";
    }

    override suspend fun getCacheKey(params: Map<*, *>): String {
        // params must hold iotId as a String, or this cast throws.
        return params["iotId"] as String;
    }

    override suspend fun doRequest(params: Map<*, *>): IoTResponse? {
        var sRsp = GatewayAPIUtil.authRequest("/client/thing/info/get", params, ThingInfo::class.java);
        // The gateway result must be an IoTSuspendResponse, or this cast throws.
        var rspItem: IoTSuspendResponse =  sRsp as IoTSuspendResponse;
        return rspItem.getResponse();
    }

    suspend fun invalidate(params: Map<*, *>?) {
        // A null params throws at the !!, and iotId follows the same rule as getCacheKey.
        var iotId:String = params!!["iotId"] as String;
        updateCache(iotId, null);
    }
}
