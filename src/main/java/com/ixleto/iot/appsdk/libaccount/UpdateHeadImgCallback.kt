/*
 * Handles the reply to a head image update. A failure forwards the SDK error to the wrapper. On
 * success the new image is stored in the shared user info and then returned to the wrapper.
 */
package com.ixleto.iot.appsdk.libaccount

import android.text.TextUtils
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper

class UpdateHeadImgCallback(
    private val onResultListenerWrapper: OnResultListenerWrapper<String>,
    private val headImg: String
) : IoTCallback {
    override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
        onResultListenerWrapper.onError(exception)
    }

    override fun onResponse(request: IoTRequest, response: IoTResponse) {
        // An empty headImg is still passed to onResult but leaves the stored head image unchanged.
        if (!TextUtils.isEmpty(headImg)) {
            IoTUserInfoCenter.headImage = headImg
        }
        onResultListenerWrapper.onResult(headImg)
    }
}
