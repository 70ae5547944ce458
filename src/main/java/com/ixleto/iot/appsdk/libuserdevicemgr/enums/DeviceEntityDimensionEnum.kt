package com.ixleto.iot.appsdk.libuserdevicemgr.enums

/**
 * What an entity belongs to; sent as the request's entityType.
 */
enum class DeviceEntityDimensionEnum(val dimension: Int) {
    DEVICE(1),
}
