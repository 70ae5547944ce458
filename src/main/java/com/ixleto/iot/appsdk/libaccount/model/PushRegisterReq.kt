/*
 * Push registration request, where constructor fields are required and the client extras and
 * versions are set afterwards.
 */
package com.ixleto.iot.appsdk.libaccount.model

/**
 * Push注册Req
 */
data class PushRegisterReq(val regId: String, val vendor: Int, val timezone: String) {
    var clientExt: String? = null
    var remark: String? = null
    var clientOsVersion: String = ""
    var clientAppVersion: String = ""
}
