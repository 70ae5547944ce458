/*
 * Receives device-add status changes, each with a nullable IoTSDKError that may carry details.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceAddStatus

interface OnDeviceAddListener {
    fun onDeviceAddStatus(status: DeviceAddStatus?, exception: IoTSDKError?)
}
