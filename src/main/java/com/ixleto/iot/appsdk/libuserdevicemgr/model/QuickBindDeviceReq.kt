/*
 * Serializable request naming a device by product key and name, with an optional origin.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

import java.io.Serializable

open class QuickBindDeviceReq (
    val productKey: String,
    val deviceName: String,
    val origin: String?,
) : Serializable
