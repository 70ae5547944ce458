/*
 * Serializable bind result in which only iotId is non-null; the category, router, product and name
 * fields may be null.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

import java.io.Serializable

open class UserBindDeviceByTokenResp(
    val iotId: String,val categoryKey:String?,val pageRouterUrl:String?
    ,val productKey:String?, val deviceName: String?
) : Serializable
