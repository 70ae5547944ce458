/*
 * Serializable response wrapping one required DeviceInfo, which must also be serializable for Java
 * serialization to succeed.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

import java.io.Serializable

data class DeviceDetailRsp(val data: DeviceInfo) :Serializable {
}
