/*
 * Wraps an init result callback; if built on the main thread it posts each result through
 * ThreadManager.runOnUiThread, otherwise it forwards results directly on whatever thread reports
 * them.
 */
package com.ixleto.iot.appsdk.libsdkcfg

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager

/**
 * 根据初始化流程封装
 */
class MainThreadInitCallback(private val callback: IoTSDKInitResultCallback) :
    IoTSDKInitResultCallback {
    /**
     * Read once at construction, so the thread that later reports a result does not change the
     * choice.
     */
    private val mainThread: Boolean

    init {
        this.mainThread = ThreadManager.isMainThread
    }

    override fun onFailure(exception: IoTSDKError) {
        if (!mainThread) {
            callback.onFailure(exception)
        } else {
            ThreadManager.runOnUiThread{ callback.onFailure(exception) }
        }
    }

    override fun onSuccess() {
        if (!mainThread) {
            callback.onSuccess()
        } else {
            ThreadManager.runOnUiThread {
                callback.onSuccess()
            }
        }
    }
}
