/*
 * One page of DeviceSharedUser items, with the total, page number and page size.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class GetSharedUserListRsp(
    val total: Int,
    val pageNo: Int,
    val pageSize: Int,
    val items: List<DeviceSharedUser>
)
