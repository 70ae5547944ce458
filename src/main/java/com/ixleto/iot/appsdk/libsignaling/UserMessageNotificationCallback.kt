package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager

/**
 * 用户消息通知回调
 * Unified user message notification callback
 */
abstract class UserMessageNotificationCallback : EventEmitter.EventCallback {

    // Callbacks created on the main thread get their messages delivered on the UI thread
    private val onMainThread: Boolean = ThreadManager.isMainThread

    /**
     * The UserNotificationMessage cast throws ClassCastException if the first argument is anything
     * else.
     */
    override fun onEvent(vararg args: Any?) {
        if(!onMainThread) {
            onMessage(args[0] as UserNotificationMessage)
        } else {
            // Posted to the UI thread, so onMessage may run after onEvent has already returned.
            ThreadManager.runOnUiThread {
                onMessage(args[0] as UserNotificationMessage)
            }
        }
    }

    abstract fun onMessage(message: UserNotificationMessage)
}
