package com.ixleto.iot.appsdk.libapiclient.callback

import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager

/**
 * Created on the main thread, it delivers every result there through runOnUiThread; otherwise on
 * the reporting thread. A null callback makes every result a no-op.
 */
class IoTCallbackWrapper(private val callback: IoTCallback?) : IoTCallback {
    private val onMainThread = ThreadManager.isMainThread

    override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
        if (callback == null) return
        if (!onMainThread) {
            callback.onFailure(request, exception)
        } else {
            ThreadManager.runOnUiThread { callback.onFailure(request, exception) }
        }
    }

    override fun onResponse(request: IoTRequest, response: IoTResponse) {
        if (callback == null) return
        if (!onMainThread) {
            callback.onResponse(request, response)
        } else {
            ThreadManager.runOnUiThread { callback.onResponse(request, response) }
        }
    }
}
