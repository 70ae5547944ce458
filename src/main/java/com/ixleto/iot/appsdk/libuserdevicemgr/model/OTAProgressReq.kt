/*
 * Update-progress request that overrides the base fields without adding any.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class OTAProgressReq(
    override val iotId: String,
    override val moduleName: String?
) : OTADeviceReq(iotId, moduleName)
