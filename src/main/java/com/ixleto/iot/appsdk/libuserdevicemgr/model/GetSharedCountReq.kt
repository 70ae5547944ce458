package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class GetSharedCountReq(
    // M 页码
    val pageNo: Int,
    // M 每页条数
    val pageSize: Int,
    // U 设备的iotId
    val iotId: String?,
) {
    /**
     * The two-argument form leaves iotId null.
     */
    constructor(pageNo: Int, pageSize: Int) : this(pageNo, pageSize, null)
}
