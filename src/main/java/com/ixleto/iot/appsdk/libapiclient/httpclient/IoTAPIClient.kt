package com.ixleto.iot.appsdk.libapiclient.httpclient

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import okhttp3.Call

/**
 * Sends a gateway request; the result comes to the callback. Null when it was not sent.
 */
interface IoTAPIClient {
    fun send(request: IoTRequest, callback: IoTCallback?): Call?
}
