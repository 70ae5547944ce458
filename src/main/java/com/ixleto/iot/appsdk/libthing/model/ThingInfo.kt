/*
 * Holds one device record: id, product key, sn, status, type and both timestamps are required,
 * while sdk and firmware versions, address, activation time and name may be null.
 */
package com.ixleto.iot.appsdk.libthing.model

data class ThingInfo(
    var iotId: String,              // 设备id
    var productKey: String,        // 产品key
    var sn: String,               // 设备sn
    val status: Int,              // 设备状态
    val thingType: String,         // 设备类型
    val gmtModified: Long,         // 修改时间
    val gmtCreate: Long,           // 创建时间

    val sdkVersion: String? = null,         // 当前sdk版本
    val firmwareVersion: String? = null,    // 固件版本
    val netAddress: String? = null,         // 网络地址
    val activeTime: Long? = null,            // 激活时间
    val name: String? = null                // 设备名称
) {
    /**
     * No-argument constructor: required strings are empty, numbers zero, and the optional fields
     * keep their null defaults.
     */
    constructor() : this("", "", "", 0, "", 0L, 0L)
}
