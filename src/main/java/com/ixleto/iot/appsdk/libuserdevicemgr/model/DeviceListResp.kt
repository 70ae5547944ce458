package com.ixleto.iot.appsdk.libuserdevicemgr.model

import java.io.Serializable

/**
 * Description：云端相关参数
 */
data class DeviceListResp(
    val pageNo: Int = 1,
    val pageSize: Int = 100,
    val total: Int = 0,
    val data:List<DeviceInfo>
): Serializable
