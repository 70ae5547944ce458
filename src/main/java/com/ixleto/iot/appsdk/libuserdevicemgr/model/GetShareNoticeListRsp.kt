/*
 * Holds one page of share notices plus total count and paging.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class GetShareNoticeListRsp(
    val total: Int,
    val pageNo: Int,
    val pageSize: Int,
    val data: List<GetShareNoticeListRspItem>,
)
