/*
 * Update-check request for a device module that adds an optional language.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class OTACheckReq(
    override val iotId: String,
    override val moduleName: String?,
    val language: String?
) : OTADeviceReq(iotId, moduleName)
