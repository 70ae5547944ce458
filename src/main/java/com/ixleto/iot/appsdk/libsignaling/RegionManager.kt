/*
 * Singleton region manager that hands BaseRegionManager a RegionHistoryCache and a RegionAllCache,
 * each built on first access.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse

/**
 * 管理区域的相关信息
 * 1. 查询区域信息
 * 2. 查询区域历史信息
 */
object RegionManager : BaseRegionManager() {
    override fun getTag(): String = RegionManager::class.java.simpleName

    /**
     * The getters read the Lazy each time, so every call returns the one instance the lazy block
     * made; Kotlin's default lazy is synchronized.
     */
    override val mRegionHistoryCache: RequestSampleCache<IoTResponse> get() = lazyHistoryCache.value
    override val mRegionAllCache: RequestSampleCache<IoTResponse> get() = lazyAllCache.value


    private val lazyHistoryCache: Lazy<RegionHistoryCache> = lazy { RegionHistoryCache() }
    private val lazyAllCache: Lazy<RegionAllCache> = lazy { RegionAllCache() }

}
