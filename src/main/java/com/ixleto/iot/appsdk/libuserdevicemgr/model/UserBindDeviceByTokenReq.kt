/*
 * Token-based bind request; only the token must be non-null.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class UserBindDeviceByTokenReq(val productKey: String?, val deviceName: String?, val token: String, val origin:String?)
