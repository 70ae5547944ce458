/*
 * Paged request keyed by a device iotId, giving the page number and page size.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class GetSharedUserListReq(
    val iotId: String,
    val pageNo: Int,
    val pageSize: Int
)
