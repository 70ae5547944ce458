/*
 * Update-check reply for a module with versions, package size, signature, download url and
 * details, and every field nullable.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class OTACheckRsp(
    val currentVersion: String?,
    val moduleName: String?,
    val status: String?,
    val firmwareVersion: String?,
    val size: Int?,
    val sign: String?,
    val signMethod: String?,
    val url: String?,
    val details: String?,
    val otaType: String?
)
