/*
 * Immutable single-field payload carrying iotId, with equals, hashCode and copy generated by the
 * data class.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class DeviceUnbindReq(
    val iotId: String,
)
