/*
 * Extends UserBindDeviceByTokenResp with a bind trace id and passes the other five values to the
 * parent constructor.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

class ScanQuickBindResp(
    iotId: String,
    val bindTraceId: String,
    categoryKey: String?,
    pageRouterUrl: String?,
    productKey: String?,
    deviceName: String?,
) : UserBindDeviceByTokenResp(iotId, categoryKey, pageRouterUrl, productKey, deviceName)
