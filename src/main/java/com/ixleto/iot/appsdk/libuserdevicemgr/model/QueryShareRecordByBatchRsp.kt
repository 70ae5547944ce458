/*
 * One page of share records, with total count, page number and size.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class QueryShareRecordByBatchRsp(
    val total: Int,
    val pageNo: Int,
    val pageSize: Int,
    val data: List<QueryShareRecordByBatchRspItem>
)
