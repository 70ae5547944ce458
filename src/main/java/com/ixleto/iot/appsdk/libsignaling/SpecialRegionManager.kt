/*
 * Singleton region manager that gives BaseRegionManager SpecialGatewayAPIUtil plus the special
 * history and region caches, whereas RegionManager overrides only the caches. Each cache is
 * created on first access through its Lazy and reused afterwards.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.utils.BaseGatewayAPIUtil
import com.ixleto.iot.appsdk.libapiclient.utils.SpecialGatewayAPIUtil

object SpecialRegionManager : BaseRegionManager() {

    override fun getTag(): String = SpecialRegionManager::class.java.simpleName

    override val gatewayAPIUtil: BaseGatewayAPIUtil get() = SpecialGatewayAPIUtil

    override val mRegionHistoryCache: RequestSampleCache<IoTResponse> get() = lazyHistoryCache.value
    override val mRegionAllCache: RequestSampleCache<IoTResponse> get() = lazyAllCache.value
    

    private val lazyHistoryCache: Lazy<SpecialRegionHistoryCache> = lazy { SpecialRegionHistoryCache() }
    private val lazyAllCache: Lazy<SpecialRegionAllCache> = lazy { SpecialRegionAllCache() }

}
