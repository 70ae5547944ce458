/*
 * Open base for update requests, holding the device id and an optional module name.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

open class OTADeviceReq(
    open val iotId: String,
    open val moduleName: String?,
)
