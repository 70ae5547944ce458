/*
 * RegionAllCache variant that keeps the inherited caching but sends the /client/region/all request
 * through SpecialGatewayAPIUtil, with its own log tag.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.utils.SpecialGatewayAPIUtil
import com.ixleto.iot.appsdk.libsignaling.model.RegionAllRsp

/**
 * 专用的请求方式
 */
class SpecialRegionAllCache: RegionAllCache(){
    private val tag = SpecialRegionAllCache::class.java.simpleName


    override fun getNewTag(): String {
        return tag
    }

    override suspend fun doRequest(params: Map<*, *>): IoTResponse? {
        val response = SpecialGatewayAPIUtil.authRequest("/client/region/all", params, RegionAllRsp::class.java)
        return response.response
    }

}
