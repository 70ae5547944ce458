/*
 * Forwards download progress, file path and error callbacks to an optional listener, and does
 * nothing when the listener is null. Whether calls are posted to the UI thread is decided once, by
 * the thread that builds the wrapper, not per callback.
 */
package com.ixleto.iot.appsdk.libplayer.hook

import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager

class IoTPlaybackDownloadListenerWrapper(private val listener: IoTPlaybackDownloadListener?) : IoTPlaybackDownloadListener {
    /**
     * Captured at construction. If the wrapper is built on the main thread, every callback is
     * posted through runOnUiThread; otherwise callbacks run directly on whichever thread invokes
     * them.
     */
    private val onMainThread = ThreadManager.isMainThread

    override fun onError(code: Int) {
        if (listener != null) {
            if (!onMainThread) {
                listener.onError(code)
            } else {
                ThreadManager.runOnUiThread {
                    listener.onError(code)
                }
            }
        }
    }

    override fun onFilePath(filePath: String?) {
        if (listener != null) {
            if (!onMainThread) {
                listener.onFilePath(filePath)
            } else {
                ThreadManager.runOnUiThread {
                    listener.onFilePath(filePath)
                }
            }
        }
    }

    override fun onProgress(progress: Long, completed: Boolean) {
        if (listener != null) {
            if (!onMainThread) {
                listener.onProgress(progress, completed)
            } else {
                ThreadManager.runOnUiThread {
                    listener.onProgress(progress, completed)
                }
            }
        }
    }
}
