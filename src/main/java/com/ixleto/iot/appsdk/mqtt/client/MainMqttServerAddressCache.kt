/*
 * Server-address cache in CACHE_FIRST mode whose request always returns one fixed broker address,
 * whatever the parameters.
 */
package com.ixleto.iot.appsdk.mqtt.client

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache

class MainMqttServerAddressCache : RequestSampleCache<String>(
     RequestSampleCache.CacheMode.CACHE_FIRST, 5000) {
    override fun getNewTag() = "MainMqttServerAddressCache"

    override suspend fun doRequest(params: Map<*, *>): String? {
        return "tcp://broker.emqx.io:1883"
    }

    /**
     * The key is the region when one is given, otherwise the iotId.
     */
    override suspend fun getCacheKey(params: Map<*, *>): String {
        val iotId = params["iotId"] as String
        val region = params["region"] as String?
        return region ?: iotId
    }

}
