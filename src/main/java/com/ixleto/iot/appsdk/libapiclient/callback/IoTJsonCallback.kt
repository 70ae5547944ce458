package com.ixleto.iot.appsdk.libapiclient.callback

import com.alibaba.fastjson.JSON
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils

/**
 * Turns the envelope into the caller's result: a success code gives onResponse with data converted
 * to classType (left as fastjson JSON when classType is null); any other code is the server's error
 * and gives onFailure with that code and message.
 */
class IoTJsonCallback(private val iotCallback: IoTCallback, private val classType: Class<*>?) : IoTCallback {

    override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
        iotCallback.onFailure(request, exception)
    }

    override fun onResponse(request: IoTRequest, response: IoTResponse) {
        if (response.code != SUCCESS_CODE) {
            iotCallback.onFailure(request, IoTSDKError(response.code, response.message))
            return
        }
        val data = response.data
        if (classType != null && data is JSON && response is IoTResponseImpl) {
            // parsed from text: a JSON-to-bean cast leaves the elements of a Kotlin class's generic lists as JSONObject
            response.data = JsonUtils.parseJson<Any>(data.toJSONString(), classType)
            if (response.data == null) {
                iotCallback.onFailure(request, IoTSDKError(ErrorCode.RESPONSE_PARSE_ERROR))
                return
            }
        }
        iotCallback.onResponse(request, response)
    }

    companion object {
        const val SUCCESS_CODE = 200
    }
}
