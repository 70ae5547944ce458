/*
 * Response wrapper holding a list of RegionInfo entries.
 */
package com.ixleto.iot.appsdk.libsignaling.model

data class RegionAllRsp(val regionList: List<RegionInfo>)
