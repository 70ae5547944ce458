/*
 * Update-progress reply with versions, type, status and description, every field nullable.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class OTAProgressRsp(
    val iotId: String?,
    val moduleName: String?,
    val currentVersion: String?,
    val firmwareVersion: String?,
    val otaType: String?,
    val status: String?,
    val desc: String?
)
