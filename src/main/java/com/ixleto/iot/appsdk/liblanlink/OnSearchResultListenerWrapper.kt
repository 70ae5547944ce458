/*
 * Forwards search callbacks to an optional listener and picks the thread according to where the
 * wrapper was built. A null listener makes every callback a no-op.
 */
package com.ixleto.iot.appsdk.liblanlink

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager
import com.ixleto.iot.appsdk.libuserdevicemgr.model.LanDeviceInfo

class OnSearchResultListenerWrapper(private val listener: OnSearchResultListener?) : OnSearchResultListener {
    /**
     * Read once at construction: if the wrapper was built on the main thread, every later callback
     * is posted to the UI thread; otherwise callbacks run directly on the calling thread.
     */
    private val onMainThread = ThreadManager.isMainThread

    override fun onResult(result: LanDeviceInfo) {
        if(listener != null) {
            if (!onMainThread) {
                listener.onResult(result)
            } else {
                ThreadManager.runOnUiThread { listener.onResult(result) }
            }
        }
    }

    override fun onCompleted() {
        if(listener != null) {
            if (!onMainThread) {
                listener.onCompleted()
            } else {
                ThreadManager.runOnUiThread { listener.onCompleted() }
            }
        }
    }

    override fun onError(error: IoTSDKError) {
        if(listener != null) {
            if (!onMainThread) {
                listener.onError(error)
            } else {
                ThreadManager.runOnUiThread { listener.onError(error) }
            }
        }
    }
}
