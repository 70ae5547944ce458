/*
 * RegionHistoryCache variant that sends the same history route and arguments through
 * SpecialGatewayAPIUtil. The final iotId cache key, cache-first mode and 15000 value are inherited
 * unchanged.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.utils.SpecialGatewayAPIUtil
import com.ixleto.iot.appsdk.libsignaling.model.RegionHistoryRsp

class SpecialRegionHistoryCache: RegionHistoryCache(){
    private val tag = SpecialRegionHistoryCache::class.java.simpleName


    override fun getNewTag(): String? {
        return tag
    }

    override suspend fun doRequest(params: Map<*, *>): IoTResponse? {
        val response = SpecialGatewayAPIUtil.authRequest("/client/thing/region/history", params, RegionHistoryRsp::class.java, 3)
        return response.response
    }

}
