/*
 * Keeps an outgoing request with its callback and payload, and turns the payload into JSON text
 * and then UTF-8 bytes for the request body.
 */
package com.ixleto.iot.appsdk.libapiclient.request

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils

import java.io.UnsupportedEncodingException

/**
 * 连接回调适配
 *
 * @param request 请求URL，请求方式
 * @param callback 收到响应回调
 * @param payload 请求体payload
 * @constructor
 */
internal class IoTRequestWrapper(
        var request: IoTRequest,
        var callback: IoTCallback?,
        var payload: IoTRequestPayload
) {
    /**
     * 生成请求body
     *
     * @return ByteArray
     */
    fun buildBody(): ByteArray {
        // The byte body is built from the same JSON string that buildBodyString returns.
        val payloadJson = buildBodyString()

        return try {
            payloadJson.toByteArray(charset("UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            // An unsupported-charset failure yields an empty body rather than an exception.
            ByteArray(0)
        }
    }

    /**
     * 生成请求body字符串
     *
     * @return String
     */
    fun buildBodyString(): String {

        return JsonUtils.toJsonString(payload)
    }
}
