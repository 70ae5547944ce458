/*
 * Tracker that writes each request stage to IoTLogger under one tag: onSend, onRealSend and
 * onResponse at debug level, which a logger level above 1 drops, and onFailure at error level,
 * which always logs.
 */
package com.ixleto.iot.appsdk.libapiclient.tracker

import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequestWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger

/**
 * The default tracker: logs each request, what is sent, and how it ended.
 */
internal class LogTracker : Tracker {
    private val tag = "LogTracker"

    override fun onSend(request: IoTRequest) {
        IoTLogger.d(tag, "send id=${request.id} path=${request.path}")
    }

    override fun onRealSend(requestWrapper: IoTRequestWrapper) {
        // The whole body string is built for this line even when the debug level drops it, since
        // the argument is evaluated first.
        IoTLogger.d(tag, "real send id=${requestWrapper.request.id} body=${requestWrapper.buildBodyString()}")
    }

    override fun onResponse(request: IoTRequest, response: IoTResponse) {
        IoTLogger.d(tag, "response id=${request.id} code=${response.code} data=${response.rawData}")
    }

    override fun onFailure(request: IoTRequest, exception: Exception) {
        IoTLogger.e(tag, "failure id=${request.id} path=${request.path}", exception)
    }
}
