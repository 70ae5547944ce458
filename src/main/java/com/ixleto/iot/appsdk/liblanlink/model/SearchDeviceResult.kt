package com.ixleto.iot.appsdk.liblanlink.model

/**
 * One search hit: device identity and network details, both required.
 */
data class SearchDeviceResult(
    //device information
    val deviceInfo: SearchLanDeviceInfo,
    //Device network information
    val netInfo: LanDeviceNetInfo
)
