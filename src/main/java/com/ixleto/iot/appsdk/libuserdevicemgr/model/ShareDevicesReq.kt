/*
 * Request to share the listed iot ids with an account named by attribute and type, granting the
 * listed permissions.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class ShareDevicesReq(
    val iotIdList: List<String>,
    val accountAttr: String,
    val accountAttrType: String,
    val permissionList: List<String>,
    val mobileLocationCode: String?
)
