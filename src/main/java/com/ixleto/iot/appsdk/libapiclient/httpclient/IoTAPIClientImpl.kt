/*
 * Signs and sends IoT API calls through one lazily built HTTP client per instance. `send` first
 * rejects requests that lack a host or an app key/secret for the selected platform. It then adds
 * the standard headers and resolves a token. Next it moves the params into a JSON payload, adds
 * Content-MD5 and a signature, and calls `sendAsync`. Replies go through `CallbackImpl`, which
 * parses them, reports to the tracker, and on the token-invalid code may refresh the token through
 * the shared companion callback and call `send` again. The tracker is notified at `onSend`, at
 * `onRealSend` and on each response or failure.
 */
package com.ixleto.iot.appsdk.libapiclient.httpclient

import android.text.TextUtils
import com.ixleto.iot.appsdk.libapiclient.callback.ICallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponseImpl
import com.ixleto.iot.appsdk.libapiclient.callback.IoTTokenInvalidRefreshCallback
import com.ixleto.iot.appsdk.libapiclient.enums.APIAuthType
import com.ixleto.iot.appsdk.libapiclient.httpclient.http.DnsSelector
import com.ixleto.iot.appsdk.libapiclient.request.IRequest
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequestHeader
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequestPayload
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequestPayloadRequest
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequestWrapper
import com.ixleto.iot.appsdk.libapiclient.tracker.LogTracker
import com.ixleto.iot.appsdk.libapiclient.tracker.Tracker
import com.ixleto.iot.appsdk.libapiclient.utils.MessageDigestUtil
import com.ixleto.iot.appsdk.libapiclient.utils.SignUtil
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import okhttp3.Call
import okhttp3.Protocol

class IoTAPIClientImpl(private val mCloudPlatformTypeEnum: CloudPlatformTypeEnum) :
    IoTAPIClient {

    private val TAG = "IoTAPIClientImpl"

    /**
     * Chooses the special key, secret and token sources, and puts the token into `authToken`
     * instead of `iotToken`.
     */
    private val isSpecialPlatform: Boolean = mCloudPlatformTypeEnum == CloudPlatformTypeEnum.SPECIAL

    private var tracker: Tracker = LogTracker()

    /**
     * Built on the first `send`, so the DNS mode reflects `IOT_COUNTRY` at that moment; a country
     * set later does not change it.
     */
    private val apiClient = lazy {
        val dnsMode = when (IoTCfgCenter.IOT_COUNTRY?.isoCode) {
            "CHN" -> DnsSelector.Mode.IPV4_FIRST
            else -> DnsSelector.Mode.SYSTEM
        }
        HttpAPIClient(
            null,
            true,
            dnsMode,
            Protocol.HTTP_1_1
        )
    }

    /**
     * Replaces the default `LogTracker`; requests sent before this call are reported to the old
     * tracker.
     */
    internal fun registerTracker(tracker: Tracker) {
        this.tracker = tracker
    }

    /**
     * Every early exit returns null after telling the callback, either through `onFailure` or
     * through a synthetic token-invalid response.
     */
    override fun send(request: IoTRequest, callback: IoTCallback?): Call? {
        tracker.onSend(request)
        if (TextUtils.isEmpty(request.host)) {
            val ex = IoTSDKError(ErrorCode.NEED_DOMAIN)
            IoTLogger.e(TAG, "domain lost " + request.url, ex)
            callback?.onFailure(request, ex)
            return null
        }
        val ak = if (isSpecialPlatform) {
            IoTCfgCenter.specialAppKey
        } else {
            IoTCfgCenter.appKey
        }
        val sk = if (isSpecialPlatform) {
            IoTCfgCenter.specialAppSecret
        } else {
            IoTCfgCenter.appSecret
        }
        // `TextUtils.isEmpty` treats null as empty, so this rejects both null and blank key or
        // secret.
        if (!TextUtils.isEmpty(ak) && !TextUtils.isEmpty(sk)) {
            // ak sk valid
        } else {
            val ex = IoTSDKError(ErrorCode.SDK_KEY_SECRET_ERROR)
            IoTLogger.e(TAG, "ak/sk lost " + request.url, ex)
            callback?.onFailure(request, ex)
            return null
        }
        var tmpCallback: ICallback? = null
        if (callback != null) {
            // `CallbackImpl` snapshots the params here, before `_IOT_TOKEN_` is removed and before
            // the params are cleared, so a retry can rebuild the original request.
            tmpCallback = CallbackImpl(request, callback)
        }
        var token = ""
        val headers = IoTRequestHeader(
            appKey = if (isSpecialPlatform) {
                IoTCfgCenter.specialAppKey
            } else {
                IoTCfgCenter.appKey
            }!!,
            stage = IoTCfgCenter.IOT_STAGE
        )
        headers.getHeaders().forEach { (key, value) -> request.headers[key] = value }
        // A non-null `_IOT_TOKEN_` value wins over the stored token; it is removed so it never
        // reaches the body params.
        if (request.apiAuthType == APIAuthType.IOT_AUTH) {
            // A token passed in the params takes precedence over the stored one.
            token = (request.params["_IOT_TOKEN_"] ?: if (isSpecialPlatform) {
                IoTUserInfoCenter.specialToken
            } else {
                IoTUserInfoCenter.token
            }).toString()
            request.params.remove("_IOT_TOKEN_")
            // No token: normal platforms ask the refresh callback but ignore its result, and the
            // caller gets a response carrying `TOKEN_INVALIDATE_CODE` rather than a failure.
            if (TextUtils.isEmpty(token)) {
                IoTLogger.e(TAG, "token is empty: ${request.url}")
                if (!isSpecialPlatform) {
                    tokenInvalidCallback?.onTokenInvalid(
                        mCloudPlatformTypeEnum,
                        IoTSDKError(errorCode = ErrorCode.API_TOKEN_INVALID)
                    )
                }
                callback?.onResponse(
                    request, IoTResponseImpl(
                        request.id,
                        TOKEN_INVALIDATE_CODE,
                        "token is empty"
                    )
                )
                return null
            } else if (!isSpecialPlatform
                && IoTUserInfoCenter.accessTokenExpireTime > 0
                && IoTUserInfoCenter.accessTokenExpireTime < System.currentTimeMillis()
            ) {
                // Pre-emptive refresh: with an expire time of 1000 and a current time of 2000 the
                // token counts as expired; a true result re-reads the stored token, while false
                // ends the call. An expire time of 0 or -1 skips this check.
                val tokenInvalidCallbackResult =
                    tokenInvalidCallback?.onTokenInvalid(
                        mCloudPlatformTypeEnum,
                        IoTSDKError(ErrorCode.API_TOKEN_INVALID)
                    ) ?: false
                if (tokenInvalidCallbackResult) {
                    token = IoTUserInfoCenter.token
                } else {
                    callback?.onResponse(
                        request, IoTResponseImpl(
                            request.id,
                            TOKEN_INVALIDATE_CODE,
                            "token is expired"
                        )
                    )
                    return null
                }
            }
        }
        // Exactly one of `iotToken` and `authToken` holds the token, depending on the platform.
        val bodyRequest = IoTRequestPayloadRequest(
            apiVer = request.apiVersion,
            iotToken = if (isSpecialPlatform) {
                null
            } else {
                token
            },
            language = IoTCfgCenter.IOT_LANGUAGE,
            clientUniqueKey = request.clientUniqueKey,
            authToken = if (isSpecialPlatform) {
                token
            } else {
                null
            },
        )
        // Params move into the payload and are then cleared, so the signature below is computed
        // with an empty params map.
        request.body =
            IoTRequestPayload(id = request.id, request = bodyRequest, request.params.toMutableMap())
        request.params.clear()
        request.headers["Content-Type"] = "application/json; charset=utf-8"
        val bodyStr = JsonUtils.toJsonString(request.body)
        // The MD5 covers this exact JSON string, so the body must not change after this line or
        // the header will not match.
        val md5 = MessageDigestUtil.base64AndMD5(bodyStr)

        request.headers["Content-MD5"] = md5
        request.headers["Accept"] = "application/json; charset=utf-8"

        // 申明所有要进行header签名的key
        val headersShouldSign =
            mutableListOf(
                "x-ca-key",
                "x-ca-timestamp",
                "x-ca-nonce"
            )
        // The signature covers the method, path, the listed `x-ca-*` headers and the now-empty
        // params; it is added last so it sees the final headers.
        val signature = SignUtil.sign(
            sk!!, request.method.name, requestPath = request.path,
            headers = request.headers, params = request.params,
            headersShouldSign = headersShouldSign
        )
        request.headers["x-ca-signature"] =
            signature

        // The tracker receives the caller's own callback, not the wrapper.
        tracker.onRealSend(
            IoTRequestWrapper(
                request,
                if (tmpCallback is CallbackImpl) tmpCallback.iotCallback else null,
                request.body as IoTRequestPayload
            )
        )
        // `tmpCallback` is null when the caller passed none, so the reply is dropped.
        return apiClient.value.sendAsync(request, tmpCallback)
    }

    inner class CallbackImpl(
        private val ioTRequest: IoTRequest,
        val iotCallback: IoTCallback
    ) : ICallback {

        /**
         * A copy taken at construction, before `send` clears the params.
         */
        private val paramsSnapshot: MutableMap<String, Any?> = ioTRequest.params.toMutableMap()

        override fun onFailure(request: IRequest?, exception: IoTSDKError) {
            iotCallback.onFailure(ioTRequest, exception)
            tracker.onFailure(ioTRequest, exception)
        }

        /**
         * A body that cannot be parsed goes through this class's `onFailure`, so both the caller
         * and the tracker see `RESPONSE_PARSE_ERROR`.
         */
        override fun onResponse(request: IRequest?, response: String) {
            val responseObj = JsonUtils.parseJson(response, IoTResponseImpl::class.java)
            if (responseObj != null) {
                responseObj.rawData = response
                tracker.onResponse(ioTRequest, responseObj)
                // The tracker sees the token-invalid reply even when a retry follows.
                if (responseObj.code == TOKEN_INVALIDATE_CODE) {
                    // -1 disables the expiry pre-check in `send`, so the retry relies on the
                    // refresh result rather than the stale expire time.
                    IoTUserInfoCenter.accessTokenExpireTime = -1
                    if (tokenInvalidCallback?.onTokenInvalid(
                            mCloudPlatformTypeEnum,
                            IoTSDKError(ErrorCode.API_TOKEN_INVALID)
                        ) == true
                    ) {
                        // Restores the original params and drops `_IOT_TOKEN_` so the resent
                        // request takes the refreshed stored token; the caller then gets the
                        // retry's reply, not this one.
                        ioTRequest.params.putAll(paramsSnapshot)
                        ioTRequest.params.remove("_IOT_TOKEN_")
                        send(ioTRequest, iotCallback)
                        return
                    }
                }
                iotCallback.onResponse(ioTRequest, responseObj)
            } else {
                onFailure(request, IoTSDKError(ErrorCode.RESPONSE_PARSE_ERROR, null))
            }
        }
    }

    companion object {
        const val REFRESH_TOKEN_INVALIDATE_CODE = 30326

        const val TOKEN_INVALIDATE_CODE = 30314

        const val REFRESH_TOKEN_EXPIRED_CODE = 30327

        /**
         * Shared by every instance; when it is null no refresh is attempted and token-invalid
         * replies pass straight to the caller.
         */
        var tokenInvalidCallback: IoTTokenInvalidRefreshCallback? = null
    }
}
