package com.ixleto.iot.appsdk.libapiclient.tracker

import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequestWrapper

/**
 *  Tracker
 */
internal interface Tracker {

    /**
     * Real send
     *
     * @param requestWrapper IoTRequestWrapper
     */
    fun onRealSend(requestWrapper: IoTRequestWrapper)

    /**
     * 接口请求消息
     *
     * @param request IoTRequest
     */
    fun onSend(request: IoTRequest)

    /**
     * bridge recv data
     *
     * @param request IoTRequest
     * @param response IoTResponse
     */
    fun onResponse(request: IoTRequest, response: IoTResponse)

    /**
     * 请求失败
     *
     * @param request IoTRequest
     * @param exception Exception
     */
    fun onFailure(request: IoTRequest, exception: Exception)
}
