package com.ixleto.iot.appsdk.mqtt.client

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libsignaling.RegionManager
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr

/**
 * mqtt服务器地址缓存
 */
internal class RegionMqttServerAddressCache :
    RequestSampleCache<String>(CacheMode.CACHE_FIRST, 5 * 1000) {
    private val tag = RegionMqttServerAddressCache::class.java.simpleName
    override fun getNewTag(): String {
        return this.tag
    }

    override suspend fun getCacheKey(requestParam: Map<*, *>): String {
        val iotId = requestParam["iotId"] as String
        // The key is the region when one is given, otherwise the iotId. The iotId cast on the line
        // above throws unless that entry is a String.
        return requestParam["region"] as String? ?: iotId
    }

    override suspend fun doRequest(requestParam: Map<*, *>): String? {
        val iotId = requestParam["iotId"] as String
        val region = requestParam["region"] as? String ?: SignalingDeviceMgr.getRegion(iotId)
        // Returns null when no current region is known, so no address is produced.
        val currentRegion = RegionManager.getCurrentRegion(iotId, region) ?: return null
        val targetRegion = RegionManager.getTargetRegion(currentRegion.region)
        // Only the first target region's MQTT host is used.
        val addressInfo = targetRegion?.first()?.mqttHost ?: return null
        return addressInfo.protocol + "://" + addressInfo.domain
    }
}
