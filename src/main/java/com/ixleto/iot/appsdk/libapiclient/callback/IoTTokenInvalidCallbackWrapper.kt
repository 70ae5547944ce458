package com.ixleto.iot.appsdk.libapiclient.callback

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager

/**
 * Created on the main thread, it tells the app there through runOnUiThread; otherwise on the
 * reporting thread.
 */
class IoTTokenInvalidCallbackWrapper(private val callback: IoTTokenInvalidCallback) : IoTTokenInvalidCallback {
    private val onMainThread = ThreadManager.isMainThread

    override fun onTokenInvalid(error: IoTSDKError?) {
        if (!onMainThread) {
            callback.onTokenInvalid(error)
        } else {
            ThreadManager.runOnUiThread { callback.onTokenInvalid(error) }
        }
    }
}
