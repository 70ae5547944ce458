/*
 * Builds the header map for one request. It holds the app key, a millisecond timestamp, a random
 * UUID nonce, a Date header and a JSON Accept header, plus stage, User-Agent and mobileAgent
 * entries when they are non-empty. Each getHeaders call returns a new map with a fresh timestamp
 * and nonce.
 */
package com.ixleto.iot.appsdk.libapiclient.request

import android.text.TextUtils
import java.util.Date
import java.util.UUID

@Suppress("unused")
class IoTRequestHeader(
    private val appKey: String,
    private val stage: String?,
    private val userAgent: String? = null,
    private var mobileAgent: String? = null
) {

    fun getHeaders(): Map<String, String> {
        val headers = mutableMapOf<String, String>()

        headers["x-ca-key"] = appKey
        headers["x-ca-timestamp"] = System.currentTimeMillis().toString()
        headers["x-ca-nonce"] = UUID.randomUUID().toString()

        // TextUtils.isEmpty is true for both null and "", so the !! assertions below cannot throw.
        if (!TextUtils.isEmpty(stage)) {
            headers["x-ca-stage"] = stage!! // 版本线
        }

        if (!TextUtils.isEmpty(userAgent)) {
            headers["User-Agent"] = userAgent!!
        }

        if (!TextUtils.isEmpty(mobileAgent)) {
            headers["mobileAgent"] = mobileAgent!!
        }

        headers["Date"] = Date().toGMTString()
        headers["Accept"] = "application/json; charset=utf-8"

        return headers
    }
}
