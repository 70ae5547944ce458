/*
 * Holds a result code and the list of sub-devices returned.
 */
package com.ixleto.iot.appsdk.liblanlink.model

data class GetSubDevResponse(
    //Result code
    val result: Int,
    val subDevList: List<LanSubDeviceInfo>
)
