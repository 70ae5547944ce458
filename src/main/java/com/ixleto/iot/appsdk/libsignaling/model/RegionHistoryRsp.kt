/*
 * Response wrapper holding a list of DeviceRegionInfo records.
 */
package com.ixleto.iot.appsdk.libsignaling.model

data class RegionHistoryRsp(val regionList: List<DeviceRegionInfo>)
