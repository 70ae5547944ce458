/*
 * One page of GroupInfo items; unlike the paging fields, total can be reassigned.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class GroupListRsp(
    var total: Int,
    val pageNo: Int,
    val pageSize: Int,
    val items: List<GroupInfo>
)
