package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * The shares sent to this user that it has not yet accepted or refused.
 */
data class GetSharedReceiveUnconfirmRsp(
    val total: Int,
    val data: List<QueryShareRecordByBatchRspItem>,
)
