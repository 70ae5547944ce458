package com.ixleto.iot.appsdk.liblanlink.model

/**
 * Network details of a LAN device: protocol name plus signal port.
 */
data class LanDeviceNetInfo(
    //Protocol type
    val protocol: String,
    //Signal channel port
    val sigPort: Int
)
