/*
 * Region info for a device with mutable start and end times; endTime defaults to null.
 */
package com.ixleto.iot.appsdk.libsignaling.model

data class DeviceRegionInfo(
    override val region: String,
    override val serviceAddresses: Map<String, RegionAddress>?,
    var startTime: Long,
    var endTime: Long? = null
) : RegionInfo(region, serviceAddresses)
