/*
 * Loads every current property value of one device from the gateway and caches the response per
 * iotId through RequestSampleCache. A missing response, or a response whose propertyMap is null or
 * empty, yields null instead of a result, so an empty device state is not returned.
 */
package com.ixleto.iot.appsdk.libthing

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger

class PropertiesCache : RequestSampleCache<IoTResponse>() {
    override suspend fun doRequest(params: Map<*, *>): IoTResponse? {
        val response = GatewayAPIUtil.authRequest("/client/thing/properties/get/all", params, null).response ?: return null
        val data = response.data as JSONObject
        val propertyMap = data.getJSONObject("propertyMap")
        return if (propertyMap.isNullOrEmpty()) {
            IoTLogger.d(TAG, "doRequest empty propertyMap=$propertyMap")
            null
        } else {
            response
        }
    }

    /**
     * The iotId entry in params must be a String, since both caching and refresh key on it.
     */
    override suspend fun getCacheKey(params: Map<*, *>): String = params["iotId"] as String

    override fun getNewTag(): String = PROPERTIES_CACHE_TAG

    /**
     * Passes the iotId key to updateCache with a null value instead of issuing a new request.
     */
    suspend fun refreshCache(params: Map<*, *>) {
        val iotId = params["iotId"] as String
        updateCache(iotId, null)
    }

    companion object {
        private const val PROPERTIES_CACHE_TAG = "PropertiesCache"
    }
}
