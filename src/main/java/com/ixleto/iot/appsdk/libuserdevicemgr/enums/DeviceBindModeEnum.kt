package com.ixleto.iot.appsdk.libuserdevicemgr.enums

/**
 * How a new device is bound: by the provisioning token that the device hands back, or by the
 * device's QR code (quick activation).
 */
enum class DeviceBindModeEnum {
    BIND_TOKEN,
    SCAN_QUICK_ACTIVE,
}
