/*
 * Group record in which only groupId and name count toward equals, hashCode and copy; the body
 * properties do not.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

import java.io.Serializable

data class GroupInfo(
    val groupId: Long,
    var name: String
) : Serializable {

    // 分组下设备数量
    var deviceCount: Int = 0

    // 分组下设备列表
    var deviceList: List<DeviceInfo>? = null

    // 扩展
    var isExpand: Boolean? = false
}
