package com.ixleto.iot.appsdk.libuserdevicemgr.enums

/**
 * A device's status as the cloud reports it in DeviceInfo.status and /client/thing/status/get.
 */
enum class DeviceStatus(val status: Int) {
    UNKNOWN(-1),
    NOT_ACTIVE(0),
    ONLINE(1),
    OFFLINE(3),
    SLEEP(4),
}
