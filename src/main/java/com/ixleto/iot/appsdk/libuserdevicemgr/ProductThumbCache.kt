/*
 * Caches a per-user map of product thumbnails by merging fresh gateway results over the stored
 * map. doRequest builds the value stored under getCacheKey, and getNewTag names the cache.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ProductThumbsRsp

/**
 * Durations are in milliseconds: 1000*60*30 = 1,800,000 (30 minutes) and 1000*60 = 60,000 (1
 * minute).
 */
class ProductThumbCache : RequestSampleCache<Map<String, String>>(CacheMode.CACHE_FIRST,1000L * 60 * 30,1000L * 60) {

    private val cacheName = "ProductThumbCache"

    /**
     * Grows across calls and holds each key once, so every request asks for all keys seen by this
     * instance, not only the current ones.
     */
    private val productKeys = ArrayList<String>()

    override suspend fun doRequest(params: Map<*, *>): Map<String, String>? {
        @Suppress("UNCHECKED_CAST")
        val cachedValue = getCache(getCacheKey(params)) as MutableMap<String, String>?
        @Suppress("UNCHECKED_CAST")
        val paramProductKeys = params.get("productKeys") as List<Any>?
        paramProductKeys?.forEach {
            (it as? String)?.let { productKey ->
                if (!productKeys.contains(productKey)) {
                    productKeys.add(productKey)  // 追加产品key
                }
            }
        }
        val map = mapOf("productKeys" to productKeys)
        val rspData = GatewayAPIUtil.authRequest(
            "/client/net-bootable/product/thumbs",
            map,
            ProductThumbsRsp::class.java
        ).response?.data as? ProductThumbsRsp

        val thumbs = rspData?.thumbs
        // With no cached map, the fresh thumbs are returned, possibly null. Null thumbs keep the
        // cached map. Otherwise fresh values win: cached {A:a1,B:b1} plus thumbs {B:b2} gives
        // {A:a1,B:b2}.
        return when {
            cachedValue == null -> {
                 thumbs
            }
            thumbs == null -> {
                cachedValue
            }
            else -> {
                val targetThumbs = mutableMapOf<String, String>()
                targetThumbs.putAll(cachedValue)
                targetThumbs.putAll(thumbs)
                targetThumbs
            }
        }

    }

    /**
     * Ignores the parameters, so calls with different product keys share one entry per user.
     */
    override suspend fun getCacheKey(map: Map<*, *>): String {
        return IoTUserInfoCenter.userId.toString()
    }

    override fun getNewTag(): String {
        return cacheName
    }
}
