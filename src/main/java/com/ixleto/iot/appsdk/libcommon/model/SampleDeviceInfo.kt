package com.ixleto.iot.appsdk.libcommon.model

/**
 * The identity of a device. A device known only by product key and device name has an empty
 * iotId.
 */
open class SampleDeviceInfo(val iotId: String, val productKey: String, val deviceName: String) {
    constructor(productKey: String, deviceName: String) : this("", productKey, deviceName)
}
