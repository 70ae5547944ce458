package com.ixleto.iot.appsdk.liblanlink.model

import com.ixleto.iot.appsdk.libsignaling.model.SignalAddressInfo

/**
 * isGateway is mutable, and signalAddressInfo may be null, so check it before use.
 */
data class SearchLanDeviceInfo(
    //ProductKey
    val productKey: String,
    //deviceName
    val deviceName: String,
    //isGateway：0 No，1 yes
    var isGateway: Int,
    //Signaling address information, nullable
    val signalAddressInfo: SignalAddressInfo?,
    //Device properties
    val tslProperty: Any? = null

)
