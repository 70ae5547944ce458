/*
 * Result of a share QR code bind: bound iot ids and optional failures.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class ScanBindByShareQrcodeRsp(
    val iotIdList: List<String>,
    val failList: List<ShareFailedDevice>?
)
