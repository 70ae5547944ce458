/*
 * One page of per-device share counts, plus the allowed maximum share count.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class GetSharedCountRsp(
    val total: Int,
    val pageNo: Int,
    val pageSize: Int,
    val maxShareCount: Int,
    val items: List<DeviceSharedCount>
)
