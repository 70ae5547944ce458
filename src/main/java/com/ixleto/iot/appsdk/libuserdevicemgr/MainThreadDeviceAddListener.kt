/*
 * Wraps an OnDeviceAddListener so that, if the wrapper was built on the main thread, each status
 * callback is posted to the UI thread; otherwise it is forwarded directly on the reporting thread.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceAddStatus

/**
 *
 * 用于包装OnDeviceAddListener，若在主线程中创建，则将回调转为在主线程中执行
 *
 */

internal class MainThreadDeviceAddListener(val listener: OnDeviceAddListener) : OnDeviceAddListener {

    /**
     * Read once at construction, so the creating thread decides how delivery happens, not the
     * thread that reports status.
     */
    private val mainThread = ThreadManager.isMainThread

    override fun onDeviceAddStatus(status: DeviceAddStatus?, error: IoTSDKError?) {
        if (!mainThread) listener.onDeviceAddStatus(status,error)
        else {
            ThreadManager.runOnUiThread {
                this.listener.onDeviceAddStatus(status,error)
            }
        }
    }
}
