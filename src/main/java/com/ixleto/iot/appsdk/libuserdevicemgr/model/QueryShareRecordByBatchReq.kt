package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * Asks for one page of the share records of a batch.
 */
data class QueryShareRecordByBatchReq(
    val batchId: Long,
    val pageNo: Int,
    val pageSize: Int,
)
