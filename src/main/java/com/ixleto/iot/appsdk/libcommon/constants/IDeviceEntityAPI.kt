package com.ixleto.iot.appsdk.libcommon.constants

/** Paths of the device entity calls, per platform. */
interface IDeviceEntityAPI {
    val DEVICE_ENTITY_GET: String
    val DEVICE_ENTITY_SET: String
}
