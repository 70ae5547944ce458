package com.ixleto.iot.appsdk.libapiclient.utils

import com.ixleto.iot.appsdk.libapiclient.IoTAPIClientFactory
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTJsonCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.callback.IoTSuspendResponse
import com.ixleto.iot.appsdk.libapiclient.enums.APIAuthType
import com.ixleto.iot.appsdk.libapiclient.enums.Scheme
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequestBuilder
import com.ixleto.iot.appsdk.libcommon.config.IoTServiceHostMgr
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.delay

/**
 * Each subclass fixes the cloud platform, which picks both the API client and the default gateway
 * protocol and domain for every request it sends.
 */
abstract class BaseGatewayAPIUtil(cloudPlatformTypeEnum: CloudPlatformTypeEnum) {
    private val cloudPlatform: CloudPlatformTypeEnum = cloudPlatformTypeEnum

    /**
     * Used as the log tag when a request throws in sendRequest.
     */
    abstract fun getTAG(): String

    /**
     * 调用 Gateway API，不进行验签。
     */
    fun noAuthRequest(
        apiPath: String,
        params: Any?,
        iotCallback: IoTCallback,
        classType: Class<*>?,
        timeout: Long? = null
    ): IoTRequest {
        return sendRequest(
            null, null,
            apiPath, params, iotCallback, APIAuthType.NONE,
            classType, timeout
        )
    }


    /**
     * 调用 Gateway API，请求头默认采用 Pas/IoT AccessToken 验签方式。
     * @param apiPath API 路径。
     * @param params 参数。
     * @param callback 回调函数。
     */
    fun authRequest(
        apiPath: String,
        params: Any?,
        callback: IoTCallback?,
        data: Class<*>?,
    ): IoTRequest {
        return sendRequest(
            null, null,
            apiPath, params, callback,
            APIAuthType.IOT_AUTH, data, null
        )
    }

    /**
     * 调用 Gateway API。
     * @param scheme 协议。
     * @param domain 域名。
     * @param apiPath API 路径。
     * @param params 参数。
     * @param iotCallback 回调函数。
     * @param apiAuthType 认证类型。
     * @param classType Gateway 返回值中 model 的类类型。
     */
    fun sendRequest(
        scheme: String?,
        domain: String?,
        apiPath: String,
        params: Any?,
        iotCallback: IoTCallback?,
        apiAuthType: APIAuthType,
        classType: Class<*>?,
        timeout: Long?
    ): IoTRequest {
        val requestBuilder = IoTRequestBuilder()
            .setPath(apiPath)
            .setApiVersion("1.0")
            .authType(apiAuthType)
        var hostScheme = scheme
        // A non-empty scheme or domain from the caller always wins; the SPECIAL platform only
        // changes the fallback values.
        val isSpecial = cloudPlatform === CloudPlatformTypeEnum.SPECIAL
        if (hostScheme.isNullOrEmpty()) {
            // 未指定时使用默认协议
            hostScheme = if (isSpecial) {
                IoTServiceHostMgr.SPECIAL_SERVICE_GATEWAY_PROTOCOL
            } else {
                IoTServiceHostMgr.SERVICE_GATEWAY_PROTOCOL
            }
        }
        // The scheme must match a Scheme constant name after uppercasing. This runs outside the
        // try block, so an unknown name throws to the caller and the callback is not invoked.
        if (!hostScheme.isNullOrEmpty()) {
            requestBuilder.setScheme(Scheme.valueOf(hostScheme.uppercase()))
        }
        if (domain.isNullOrEmpty()) {
            // 未指定时使用默认域名
            requestBuilder.setHost(
                if (isSpecial) {
                    IoTServiceHostMgr.SPECIAL_SERVICE_GATEWAY_DOMAIN
                } else {
                    IoTServiceHostMgr.SERVICE_GATEWAY_DOMAIN
                }
            )
        } else {
            requestBuilder.setHost(domain)
        }
        timeout?.let {
            requestBuilder.setTimeout(timeout)
        }
        // Params are turned into JSON and read back as a Map, so a data object or a map is sent as
        // key/value pairs. If the parse gives null, no params are set.
        val paramsJson = JsonUtils.toJsonString(params)
        val paramMap = JsonUtils.parseJson(paramsJson, Map::class.java)
        if (paramMap != null) {
            requestBuilder.setParams(paramMap)
        }
        val request = requestBuilder.build()
        try {
            val iotClient = IoTAPIClientFactory().getClient(cloudPlatform)
            iotClient.send(
                request,
                when {
                    iotCallback != null -> {
                        IoTJsonCallback(iotCallback, classType)
                    }
                    else -> null
                }
            )
        } catch (e: Throwable) {
            // Any throwable from getting the client or sending is reported to the callback as
            // NETWORK_REQUEST_ERROR, on the calling thread.
            IoTLogger.e(getTAG(), "request error", e)
            iotCallback?.onFailure(request, IoTSDKError(ErrorCode.NETWORK_REQUEST_ERROR))
        }
        // The built request is returned even when sending failed.
        return request
    }

    //****以下为协程封装****

    /**
     * 调用 gateway API，请求头默认采用 Pas/IoT AccessToken 验签方式。
     * @param apiPath API 路径。
     * @param classType Gateway 返回值中 model 的类类型。
     */
    suspend fun authRequest(
        apiPath: String,
        params: Any?,
        classType: Class<*>?
    ): IoTSuspendResponse {
        // Null scheme and host select the platform defaults, and the default retryNum of 1 means a
        // single send.
        return authRequest(null, null, apiPath, params, classType)
    }

    suspend fun authRequest(
        apiPath: String,
        params: Any?,
        classType: Class<*>?,
        retryNum: Int,
    ): IoTSuspendResponse {
        return authRequest(null, null, apiPath, params, classType, retryNum)
    }

    /**
     * 调用 gateway API
     * @param apiPath API 路径。
     * @param classType Gateway 返回值中 model 的类类型。
     * @param timeout 请求超时时间
     */
    suspend fun noAuthRequest(
        apiPath: String,
        params: Any?,
        classType: Class<*>?,
        timeout: Long? = null,
        retryNum: Int? = null,
    ): IoTSuspendResponse {
        // A null retryNum means a single send.
        return noAuthRequest(null, null, apiPath, params, classType, timeout, retryNum)
    }

    /**
     * 调用 gateway API，请求头默认采用 Pas/IoT AccessToken 验签方式。
     * @param scheme 协议。
     * @param host 域名。
     * @param apiPath API 路径。
     * @param params 参数。
     * @param classType Gateway 返回值中 model 的类类型。
     */
    suspend fun authRequest(
        scheme: String?,
        host: String?,
        apiPath: String,
        params: Any?,
        classType: Class<*>?,
        retryNum: Int = 1
    ): IoTSuspendResponse {
        return suspendRequest(
            scheme, host, apiPath,
            params, APIAuthType.IOT_AUTH, classType, null, retryNum
        )
    }

    /**
     * 调用 gateway API，不进行验签。
     * @param scheme 协议。
     * @param host 域名。
     * @param apiPath API 路径。
     * @param params 参数。
     * @param classType Gateway 返回值中 model 的类类型。
     * @param timeout 请求超时时间
     */
    suspend fun noAuthRequest(
        scheme: String?,
        host: String?,
        apiPath: String,
        params: Any?,
        classType: Class<*>?,
        timeout: Long? = null,
        retryNum: Int? = null,
    ): IoTSuspendResponse {
        return suspendRequest(
            scheme, host, apiPath, params,
            APIAuthType.NONE, classType, timeout, retryNum
        )
    }

    /**
     * 调用 gateway API。
     * @param scheme 协议。
     * @param domain 域名。
     * @param apiPath API 路径。
     * @param params 参数。
     * @param apiAuthType 验签类型
     * @param classType Gateway 返回值中 model 的类类型。
     * @param sendNum 最多发送次数，为 null 时发送一次
     */
    suspend fun suspendRequest(
        scheme: String?,
        domain: String?,
        apiPath: String,
        params: Any?,
        apiAuthType: APIAuthType,
        classType: Class<*>?,
        timeout: Long?,
        sendNum: Int?
    ): IoTSuspendResponse {
        // Null means one send. The limit is checked only after a send, so 0 or a negative value
        // also gives exactly one.
        val maxSendNum = sendNum ?: 1
        var hasSendNum = 0
        var response: IoTSuspendResponse
        do {
            hasSendNum++
            response = suspendCoroutine { cont ->
                sendRequest(
                    scheme,
                    domain,
                    apiPath,
                    params,
                    object : IoTCallback {
                        override fun onResponse(request: IoTRequest, response: IoTResponse) {
                            cont.resume(IoTSuspendResponse(request, null, response))
                        }

                        // sendRequest's catch block also calls onFailure, so a thrown send error
                        // still resumes the coroutine.
                        override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                            cont.resume(IoTSuspendResponse(request, exception, null))
                        }
                    },
                    apiAuthType,
                    classType,
                    timeout
                )
            }
            // Any IoTResponse ends the loop, whatever its content; only onFailure results are
            // retried. For example, sendNum 3 gives at most 3 sends and 1 s of added delay.
            if (response.response != null || hasSendNum >= maxSendNum) {
                break;
            }
            // 这些错误码重试无意义，直接返回
            if (listOf(
                    ErrorCode.REQUEST_PARAM_ERROR.code,
                    ErrorCode.SDK_KEY_SECRET_ERROR.code,
                    ErrorCode.NEED_DOMAIN.code,
                    30314, 30327, 30326
                ).contains(
                    response.error?.code
                )
            ) {
                break
            }
            // This is a fixed pause with no backoff, reached only after a failure whose code is
            // not in the list above.
            delay(500)
        } while (true);
        return response
    }


}
