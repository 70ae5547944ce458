package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache

/**
 * 管理区域的相关信息
 * 1. 查询区域信息
 * 2. 查询区域历史信息
 */
object RegionManager : BaseRegionManager() {
    override val tag = RegionManager::class.java.simpleName

    /**
     * Both getters return the same lazily built instance on every call.
     */
    override fun getMRegionHistoryCache(): RequestSampleCache<*> = lazyHistoryCache.value
    override fun getMRegionAllCache(): RequestSampleCache<*> = lazyAllCache.value


    /**
     * Each cache is built on first access. Kotlin's default lazy is synchronized, so only one
     * instance exists.
     */
    private val lazyHistoryCache: Lazy<RegionHistoryCache> = lazy { RegionHistoryCache() }
    private val lazyAllCache: Lazy<RegionAllCache> = lazy { RegionAllCache() }

}
