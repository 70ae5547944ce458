/*
 * Sends IRequest objects as asynchronous POST calls through one lazily built OkHttp client per
 * instance and reports each outcome to an ICallback. The constructor values choose between a
 * secure client (certificate pinner from domains, event listener, optional HTTP/2) and a plain
 * one; both share the same timeouts, a new connection pool and DnsSelector. sendAsync converts the
 * request with toOkRequest, applies any per-call timeout, enqueues it and calls onResponse only
 * for HTTP 200 with a body, onFailure otherwise.
 */
package com.ixleto.iot.appsdk.libapiclient.httpclient

import android.text.TextUtils
import com.ixleto.iot.appsdk.libapiclient.callback.ICallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponseImpl
import com.ixleto.iot.appsdk.libapiclient.httpclient.http.DnsSelector
import com.ixleto.iot.appsdk.libapiclient.request.IRequest
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequestPayload
import com.ixleto.iot.appsdk.libapiclient.utils.MessageDigestUtil
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.Provider
import java.security.Security
import java.util.Collections
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLSession
import okhttp3.Call
import okhttp3.CertificatePinner
import okhttp3.ConnectionPool
import okhttp3.ConnectionSpec
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.conscrypt.Conscrypt

class HttpAPIClient(
    private val domains: List<String>?,
    private val useSecureClient: Boolean,
    private val dnsSelectorMode: DnsSelector.Mode,
    private val httpProtocol: Protocol
) {
    /**
     * Built on first access of value, normally the first sendAsync; a failed build is stored as
     * null and is not retried.
     */
    private val okHttpClient: Lazy<OkHttpClient?> = lazy{
        createClient()
    }

    private fun createClient(): OkHttpClient? {
        var okHttpClient: OkHttpClient? = null
        try {
            okHttpClient = if (useSecureClient){
                createSecureClient(domains, dnsSelectorMode, httpProtocol)
            } else {
                createPlainClient(dnsSelectorMode)
            }
            // Limits the shared dispatcher to 100 running calls in total and 20 per host; further
            // enqueued calls wait in its queue.
            okHttpClient.dispatcher.maxRequests = 100
            okHttpClient.dispatcher.maxRequestsPerHost = 20
        } catch (e: Exception) {
            IoTLogger.e("HttpAPIClient","create HttpClient error " + e.message)
        }

        return okHttpClient
    }

    companion object {
        private val eventListener = HttpsEventListener()
        private val conscryptProvider: Provider = Conscrypt.newProvider()

        init {
            // Position 1 puts Conscrypt ahead of the platform providers, so JCA lookups that name
            // no provider get its implementations; this runs once, when the companion is
            // initialized.
            Security.insertProviderAt(conscryptProvider, 1)
        }

        /**
         * Hook for adjusting the builder; returns it unchanged.
         */
        protected fun configureBuilder(builder: OkHttpClient.Builder): OkHttpClient.Builder {
            return builder
        }

        private fun createPlainClient(dnsSelectorMode: DnsSelector.Mode): OkHttpClient {
            // Allowing both MODERN_TLS and CLEARTEXT lets this client call https and plain http
            // URLs; connects give up after 10 s, reads and writes after 20 s.
            val spec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .build()
            val specs = arrayOf(spec, ConnectionSpec.CLEARTEXT)

            // Keeps at most 20 idle connections, each for up to 300000 ms, that is 5 minutes.
            val pool =
                ConnectionPool(20, 300000L, TimeUnit.MILLISECONDS)
            pool.evictAll()

            val builder = OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(20000L, TimeUnit.MILLISECONDS)
                .writeTimeout(20000L, TimeUnit.MILLISECONDS)
                .connectionPool(pool)
            val specByte= specs.toList()
            var okbuilder=builder.connectionSpecs(specByte)
                .dns(DnsSelector(dnsSelectorMode))

            okbuilder = configureBuilder(okbuilder)

            return okbuilder.build()
        }

        private fun createSecureClient(
            domains: List<String>?,
            dnsSelectorMode: DnsSelector.Mode,
            httpProtocol: Protocol
        ): OkHttpClient {
            IoTLogger.d("HttpAPIClient","create secure client with domain size:" + (domains?.size ?: -1))
            val spec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .build()
            val pinnerBuilder = CertificatePinner.Builder()
            // Entries containing '/' or ',' are skipped, and a failing add is only logged, so one
            // bad domain does not stop the client from being built.
            if (domains != null) {
                for (domain in domains) {
                    try {
                        if (!domain.contains("/") && !domain.contains(",")) {
                            pinnerBuilder.add(domain)
                        }
                    } catch (e: Exception) {
                        IoTLogger.d("HttpAPIClient","check certificate pin error : $domain")
                    }
                }
            }

            val pool =
                ConnectionPool(20, 300000L, TimeUnit.MILLISECONDS)
            pool.evictAll()

            // Connection failures are not retried by OkHttp, so they reach sendAsync's onFailure;
            // specs, pool and timeouts match createPlainClient.
            val builder = OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(20000L, TimeUnit.MILLISECONDS)
                .writeTimeout(20000L, TimeUnit.MILLISECONDS)
                .connectionPool(pool)
                .connectionSpecs(listOf(spec, ConnectionSpec.CLEARTEXT))
                .dns(DnsSelector(dnsSelectorMode))
                .certificatePinner(pinnerBuilder.build())
                .eventListener(eventListener)

            // Only an HTTP_2 choice sets the protocol list explicitly, offering HTTP/2 first with
            // HTTP/1.1 as fallback; any other value keeps OkHttp's default list.
            if (Protocol.HTTP_2 == httpProtocol) {
                val protocolList: List<Protocol> =
                    Collections.unmodifiableList(listOf(Protocol.HTTP_2, Protocol.HTTP_1_1))
                builder.protocols(protocolList)
            }

            var okbuilder = builder
            okbuilder = configureBuilder(okbuilder)

            return okbuilder.build()
        }

        /**
         * convert to okHttp.Request
         */
        private fun toOkRequest(request: IRequest): okhttp3.Request {
            val okRequest = okhttp3.Request.Builder()
            val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            val formBody: FormBody.Builder = FormBody.Builder()

            okRequest.url(request.url)

            // set param form
            val requestBody: RequestBody
            // Body choice has a fixed precedence: a non-null body is sent as JSON and files and
            // params are ignored; else files give a multipart form with params as text parts; else
            // params give a URL-encoded form, empty if there are none. Example: body null, files
            // {img: a.png}, params {id: 5} gives parts img (file a.png, octet-stream) and id with
            // value "5".
            if (request.body != null) {
                val json = JsonUtils.toJsonString(request.body)
                requestBody =
                    json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            } else if (request.files.isNotEmpty()) {
                for (entry in request.files.entries) {
                    val fileKey = entry.key
                    val file = entry.value
                    builder.addFormDataPart(
                        fileKey, file.name,
                        file.asRequestBody("application/octet-stream; charset=utf-8".toMediaTypeOrNull())
                    )
                }
                if (request.params.isNotEmpty()) {
                    for (entry in request.params.entries) {
                        builder.addFormDataPart(entry.key, entry.value.toString())
                    }
                }
                requestBody = builder.build()
            } else {
                if (request.params.isNotEmpty()) {
                    for (entry in request.params.entries) {
                        formBody.add(entry.key, entry.value.toString())
                    }
                }
                requestBody = formBody.build()
            }
            // Every request is sent as POST, whichever body type was built.
            okRequest.post(requestBody)

            // set headers
            for (entry in request.headers.entries) {
                val headerValue = entry.value
                // Empty values become "", others go through utf8ToIso88591, and a null result from
                // it also becomes "".
                okRequest.addHeader(entry.key, if (TextUtils.isEmpty(headerValue)) "" else MessageDigestUtil.utf8ToIso88591(headerValue) ?: "")
            }

            return okRequest.build()
        }

        /**
         * Accepts every hostname without verification.
         */
        private fun acceptAnyHostname(hostname: String?, session: SSLSession?): Boolean {
            return true
        }


    }

    /**
     * Returns the enqueued Call so the caller can cancel it, or null after reporting
     * REQUEST_PARAM_ERROR when the request cannot be converted.
     */
    fun sendAsync(request: IRequest, callback: ICallback?): Call? {
        val timeoutMs = request.timeout

        var okRequest: okhttp3.Request? = null
        try {
            okRequest = toOkRequest(request)
        }catch (e: RuntimeException){
            e.toString()
            IoTLogger.e("HttpAPIClient","send async, convert to request error =" + e.message + ", request path = "+request.path)
        }

        if (okRequest == null) {
            val ex = IoTSDKError(ErrorCode.REQUEST_PARAM_ERROR, null)
            callback?.onFailure(null, ex)
            IoTLogger.e("HttpAPIClient","send async, okRequest is null")
            return null
        }

        val call = okHttpClient.value!!
            .newCall(okRequest)

        // A positive timeout bounds the whole call, covering DNS, connect, write and read; for
        // example 5000 ends the call after 5 s even though the read timeout is 20 s. Null or
        // non-positive values leave only the per-phase timeouts, and the 30000 shown for null
        // appears only in the log.
        if (timeoutMs != null && timeoutMs > 0) {
            call.timeout()
                .timeout(timeoutMs, TimeUnit.MILLISECONDS)
        }

        val startTime = System.currentTimeMillis()

        // payload is null unless the body is an IoTRequestPayload, in which case its params are
        // logged.
        val payload = request.body as? IoTRequestPayload
        IoTLogger.d("HttpAPIClient",java.lang.String.format("api request start,url=%s\nheader=%s\nrequestId=%s\nparams=%s\ntimeout=" + (timeoutMs
            ?: 30000L), request.url, call.request().headers, request.id, payload?.params))
        call.enqueue(object : okhttp3.Callback {
            override fun onFailure(okCall: okhttp3.Call, exception: java.io.IOException) {
                // After a socket timeout or unknown host, all idle pooled connections are closed,
                // so later calls open new connections instead of reusing ones to the failing
                // route.
                if (exception is SocketTimeoutException || exception is UnknownHostException
                ) {
                    okHttpClient.value!!.connectionPool.evictAll()
                }
                // resp, with code -1 and the exception message, is built only for the log line.
                val resp = JsonUtils.toJsonString(IoTResponseImpl(request.id, -1, exception.message))

                val msg: String =
                    java.lang.String.format("send async error:  time=%sms url=%s requestId:%s params:%s resp:%s,", System.currentTimeMillis() - startTime, request.url, request.id, payload?.params ,resp)
                IoTLogger.e("HttpAPIClient", msg, exception)
                // Runs on OkHttp's dispatcher thread, not the caller's, and passes the IOException
                // wrapped as NETWORK_REQUEST_ERROR.
                callback?.onFailure(null, IoTSDKError(ErrorCode.NETWORK_REQUEST_ERROR, exception))
            }


            override fun onResponse(okCall: okhttp3.Call, response: okhttp3.Response) {
                val code = response.code
                val codeMessage = response.message
                val body = response.body
                // string() reads the whole body into memory and closes it.
                val contentStr = body?.string()
                // Success needs exactly HTTP 200 and a readable body; 201 or 204 go to onFailure
                // with the status code and message, while an empty 200 body still counts as
                // success.
                if (code == HttpURLConnection.HTTP_OK && contentStr != null) {
                    IoTLogger.i("HttpAPIClient",java.lang.String.format("api response ,time=%sms url=%s requestId=%s params=%s response=%s", System.currentTimeMillis() - startTime, request.url, request.id, payload?.params, contentStr))

                    callback?.onResponse(request, contentStr)
                } else {
                    val msg: String = java.lang.String.format("send async,time=%sms url=%s header=%s requestId=%s params=%s response=%s", System.currentTimeMillis() - startTime, request.url, okCall.request().headers, request.id, payload?.params, contentStr)
                    IoTLogger.e("HttpAPIClient", msg)
                    val ex = IoTSDKError(code, codeMessage)
                    callback?.onFailure(null, ex)
                }
            }
        })
        return call
    }
}
