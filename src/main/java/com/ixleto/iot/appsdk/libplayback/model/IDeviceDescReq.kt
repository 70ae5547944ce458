package com.ixleto.iot.appsdk.libplayback.model

/**
 * What the event and message description requests share: the device they ask about.
 */
interface IDeviceDescReq {
    val iotId: String
}
