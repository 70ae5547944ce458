package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class GetShareNoticeListReq(
    // 页码 M
    val pageNo: Int,
    // 每页条数 M
    val pageSize: Int,
    // U
    val groupBy: String? = "NONE",
    // U 角色类型
    val userSideType: Int? = null
) {
    /**
     * The three-argument form always sets userSideType to null, and its groupBy cannot be null.
     */
    constructor(pageNo: Int, pageSize: Int, groupBy: String) : this(pageNo, pageSize, groupBy, null)
}
