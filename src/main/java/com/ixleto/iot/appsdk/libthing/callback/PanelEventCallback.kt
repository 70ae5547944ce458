/*
 * Wraps a panel event callback and chooses how notifications reach it.
 */
package com.ixleto.iot.appsdk.libthing.callback

import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager

class PanelEventCallback (val callback: IPanelEventCallback?) : IPanelEventCallback {

    /**
     * Read once at construction. If the wrapper was built on the main thread, each notification is
     * posted to the UI thread. Otherwise it is called directly.
     */
    private val mainThread = ThreadManager.isMainThread;

    override fun onNotify(iotId: String, eventType: SubscribeEventTypeEnum, data: Any?) {
        if (callback == null) return;
        if (!mainThread) {
            callback.onNotify(iotId, eventType, data);
        } else {
            ThreadManager.runOnUiThread {
                callback.onNotify(iotId, eventType, data);
            }
        }
    }
}
