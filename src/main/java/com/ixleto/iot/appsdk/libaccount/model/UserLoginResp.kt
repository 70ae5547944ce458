/*
 * Groups the non-null access token, user and tenant ids and token timestamps with nullable
 * refresh-token, account and region fields.
 */
package com.ixleto.iot.appsdk.libaccount.model

data class UserLoginResp(
    val accessToken: String,
    val userId: Long,
    val appKey: String,
    val tenantId: Long,
    val accessTokenCreateTime: Long,
    val accessTokenExpireTime: Long,
    val refreshToken: String?,
    val expireTime: Long?,
    val nickname: String?,
    val account: String?,
    val changeRegion: Int?,
    val regionId: Int?,
    val regionGatewayDomain: String?,
    val regionGatewayProtocol: String?
)
