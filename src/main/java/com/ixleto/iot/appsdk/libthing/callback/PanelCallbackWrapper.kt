/*
 * Wraps a panel completion callback and picks its delivery thread from where the wrapper was
 * built.
 */
package com.ixleto.iot.appsdk.libthing.callback

import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager

class PanelCallbackWrapper(private val callback: IPanelCallback?) : IPanelCallback {
    /**
     * Captured once at construction. If true, each onComplete is posted to the UI thread. If
     * false, it runs on the reporting thread.
     */
    private val mainThread = ThreadManager.isMainThread;

    override fun onComplete(bSuc: Boolean, any: Any?) {
        if (callback == null) return;
        if (!mainThread) {
            callback.onComplete(bSuc, any);
        } else {
            ThreadManager.runOnUiThread {
                callback.onComplete(bSuc, any);
            }
        }
    }
}
