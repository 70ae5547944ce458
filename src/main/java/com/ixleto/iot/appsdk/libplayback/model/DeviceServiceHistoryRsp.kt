/*
 * Wraps a list of history items in one response object.
 */
package com.ixleto.iot.appsdk.libplayback.model

data class DeviceServiceHistoryRsp(
    val commodityList: List<DeviceServiceHistoryRspItem>
)
