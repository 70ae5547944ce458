package com.ixleto.iot.appsdk.libuserdevicemgr.enums

/**
 * A node of the device tree: a plain device, or a gateway with child devices.
 */
enum class DeviceNodeTypeEnum {
    DEVICE,
    GATEWAY,
}
