/*
 * Response carrying qrKey and expireTime; failList is a nullable var, so holders can replace or
 * clear it after construction.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class GenerateShareQrCodeRsp(
    val qrKey: String,
    val expireTime: Long,
    var failList: List<ShareFailedDevice>?,
)
