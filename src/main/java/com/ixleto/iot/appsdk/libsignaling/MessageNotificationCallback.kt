/*
 * Takes the first event argument as a NotificationMessage and hands it to onMessage.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager

abstract class MessageNotificationCallback : EventEmitter.EventCallback {
    /**
     * Read once when the callback is built. One created on the main thread posts messages to the
     * UI thread, and otherwise onMessage runs on the caller's thread.
     */
    private val onMainThread = ThreadManager.isMainThread

    override fun onEvent(vararg args: Any?) {
        if (onMainThread.not()) {
            val message = args[0] as NotificationMessage
            onMessage(message)
        } else {
            ThreadManager.runOnUiThread {
                val message = args[0] as NotificationMessage
                onMessage(message)
            }
        }
    }

    abstract fun onMessage(message: NotificationMessage)
}
