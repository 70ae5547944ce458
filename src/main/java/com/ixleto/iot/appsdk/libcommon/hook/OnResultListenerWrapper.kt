package com.ixleto.iot.appsdk.libcommon.hook

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager

/**
 * Created on the main thread, it delivers every result there through runOnUiThread; otherwise on
 * the reporting thread. A null listener makes every callback a no-op.
 */
class OnResultListenerWrapper<T>(private val listener: OnResultListener<T>?) : OnResultListener<T> {
    private val onMainThread = ThreadManager.isMainThread

    override fun onResult(result: T?) {
        if (listener != null) {
            if (!onMainThread) {
                listener.onResult(result)
            } else {
                ThreadManager.runOnUiThread { listener.onResult(result) }
            }
        }
    }

    override fun onError(error: IoTSDKError) {
        if (listener != null) {
            if (!onMainThread) {
                listener.onError(error)
            } else {
                ThreadManager.runOnUiThread { listener.onError(error) }
            }
        }
    }
}
