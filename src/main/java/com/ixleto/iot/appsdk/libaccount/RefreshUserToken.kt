/*
 * Refreshes the user token through the gateway's no-auth refresh endpoint. The call is routed
 * through RequestSampleCache: request() passes the params to getCacheKey and doRequest, under
 * CACHE_ONLY mode and two 15000 ms settings.
 */
package com.ixleto.iot.appsdk.libaccount

import com.ixleto.iot.appsdk.libaccount.model.UserLoginResp
import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter

internal class RefreshUserToken : RequestSampleCache<IoTResponse>(RequestSampleCache.CacheMode.CACHE_ONLY, 15000L, 15000L) {
    override fun getNewTag(): String {
        return requestTag
    }

    private val requestTag = "RefreshUserToken"

    suspend fun refreshToken(refreshToken: String): IoTResponse? {
        return request(mapOf(
            "refreshToken" to refreshToken
        ))
    }

    override suspend fun doRequest(params: Map<*, *>): IoTResponse? {
        return GatewayAPIUtil.noAuthRequest(
            "/client/account/token/refresh",
            params,
            UserLoginResp::class.java,
            null,
            3,
        ).response
    }

    override suspend fun getCacheKey(params: Map<*, *>): String {
        // The key combines app key and user id only, so refreshes for one user share an entry
        // whatever refresh token is sent.
        return "${IoTCfgCenter.appKey}${IoTUserInfoCenter.userId}"
    }

}
