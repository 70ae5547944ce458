/*
 * Wraps an SDK failure as an Exception that carries a numeric code, an optional trace id and an
 * optional cause, with secondary constructors that fill these from an ErrorCode entry, a Throwable
 * or raw values. Callers read the number through code, and toString joins the code, the trace id
 * and the language-filtered message.
 */
package com.ixleto.iot.appsdk.libcommon.constants

import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode

class IoTSDKError(
    private val errorCode: Int,
    errorMessage: String? = "",
    private val traceId: String? = null,
    override val cause: Throwable?,
) : Exception(errorMessage, cause) {

    /**
     * Delegates through the ErrorCode constructors, so the code and message come from
     * ErrorCode.UNKNOWN_ERROR and the cause is null.
     */
    constructor() : this(ErrorCode.UNKNOWN_ERROR)

    constructor(code: Int, errorMessage: String?) : this(code, errorMessage, null, null)

    constructor(error: Throwable) : this(error.hashCode(), error.message)

    constructor(errorCode: ErrorCode) : this(errorCode, null)

    constructor(errorCode: ErrorCode, cause: Throwable?) : this(
        errorCode = errorCode.code,
        errorMessage = errorCode.message,
        traceId = null,
        cause = cause
    )

    constructor(code: Int, errorMessage: String?, traceId: String) : this(
        errorCode = code,
        errorMessage = errorMessage,
        traceId = traceId,
        cause = null
    )

    constructor(code: Int, errorMessage: String?, cause: Throwable) : this(
        errorCode = code,
        errorMessage = errorMessage,
        traceId = null,
        cause = cause
    )


    val code: Int
        get() = this.errorCode

    // Chinese messages are hidden when the SDK language is not zh_CN
    override val message: String?
        get() = super.message?.let { msg ->
            if (IoTCfgCenter.IOT_LANGUAGE != "zh_CN" && msg.contains("[\\u4e00-\\u9fa5]".toRegex())) "" else msg
        }


    /**
     * Builds "[code][traceId]message" and drops empty parts. For example, code 500, trace "t1" and
     * message "timeout" give "[500][t1]timeout", while a message blanked by the language check
     * leaves "[500][t1]".
     */
    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("[").append(this.errorCode).append("]")
        if (!traceId.isNullOrEmpty()) {
            builder.append("[").append(this.traceId).append("]")
        }
        if (!message.isNullOrEmpty()) {
            builder.append(message)
        }
        return builder.toString()
    }
}
