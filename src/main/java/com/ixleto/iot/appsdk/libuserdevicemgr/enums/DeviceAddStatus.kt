package com.ixleto.iot.appsdk.libuserdevicemgr.enums

/**
 * The states an add-device session reports to OnDeviceAddListener.
 */
enum class DeviceAddStatus {
    STARTED,
    FAILED,
    SUCCESS,
}
