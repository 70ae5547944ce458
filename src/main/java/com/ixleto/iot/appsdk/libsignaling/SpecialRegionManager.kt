package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache

object SpecialRegionManager : BaseRegionManager() {

    override val tag = SpecialRegionManager::class.java.simpleName

    override fun getMRegionHistoryCache(): RequestSampleCache<*> = lazyHistoryCache.value
    override fun getMRegionAllCache(): RequestSampleCache<*> = lazyAllCache.value
    

    /**
     * These are separate instances from RegionManager's, so the two managers never share cached
     * results.
     */
    private val lazyHistoryCache: Lazy<SpecialRegionHistoryCache> = lazy { SpecialRegionHistoryCache() }
    private val lazyAllCache: Lazy<SpecialRegionAllCache> = lazy { SpecialRegionAllCache() }

}
