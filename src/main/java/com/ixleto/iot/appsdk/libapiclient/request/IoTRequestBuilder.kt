/*
 * Each setter stores one value and returns this builder so calls chain; build then snapshots them
 * into a private Request with a fresh random UUID as id and IoTCfgCenter.mobileUniqueId, read at
 * build time, as client key. Unset values keep their defaults: empty path, version and host,
 * HTTPS, APIAuthType.NONE and a null timeout.
 */
package com.ixleto.iot.appsdk.libapiclient.request

import com.ixleto.iot.appsdk.libapiclient.enums.APIAuthType
import com.ixleto.iot.appsdk.libapiclient.enums.Method
import com.ixleto.iot.appsdk.libapiclient.enums.Scheme
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import java.io.File
import java.util.UUID

/**
 * Builds a POST gateway request. Each request gets a new id; the client id is this device's
 * mobile id.
 */
class IoTRequestBuilder {
    private var path = ""
    private var apiVersion = ""
    private var authType = APIAuthType.NONE
    private var scheme = Scheme.HTTPS
    private var host = ""
    private var timeout: Long? = null
    private val params = mutableMapOf<String, Any?>()

    fun setPath(path: String) = apply { this.path = path }

    fun setApiVersion(apiVersion: String) = apply { this.apiVersion = apiVersion }

    fun authType(authType: APIAuthType) = apply { this.authType = authType }

    fun setScheme(scheme: Scheme) = apply { this.scheme = scheme }

    fun setHost(host: String) = apply { this.host = host }

    fun setTimeout(timeout: Long) = apply { this.timeout = timeout }

    /**
     * Keys go through toString, so a key 1 becomes "1"; repeated calls merge, and a later value
     * replaces an earlier one under the same key.
     */
    fun setParams(params: Map<*, *>) = apply {
        params.forEach { (k, v) -> this.params[k.toString()] = v }
    }

    /**
     * params is copied, so one builder can build several requests whose params change apart, and
     * each build draws a new id.
     */
    fun build(): IoTRequest = Request(
        id = UUID.randomUUID().toString(),
        host = host,
        scheme = scheme,
        path = path,
        timeout = timeout,
        params = params.toMutableMap(),
        clientUniqueKey = IoTCfgCenter.mobileUniqueId,
        apiVersion = apiVersion,
        apiAuthType = authType
    )

    private class Request(
        override val id: String,
        override val host: String,
        override val scheme: Scheme,
        override val path: String,
        override val timeout: Long?,
        override val params: MutableMap<String, Any?>,
        override val clientUniqueKey: String,
        override val apiVersion: String,
        override val apiAuthType: APIAuthType
    ) : IoTRequest {
        // Every request is POST with no files and an empty mockType; body and headers are mutable
        // and start null and empty.
        override val method = Method.POST
        override var body: Any? = null
        override val headers = mutableMapOf<String, String>()
        override val files = emptyMap<String, File>()
        override val mockType = ""
    }
}
