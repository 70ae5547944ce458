/*
 * Base for notification subscribers that delivers each emitted SpecialNotificationMessage to
 * onMessage.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager

abstract class SpecialMessageNotificationCallback: EventEmitter.EventCallback  {
    /** Whether this callback was created on the main thread.  */
    private val mainThread = ThreadManager.isMainThread

    /**
     * If the callback was created on the main thread, onMessage is posted to the UI thread;
     * otherwise it runs directly. args[0] must be a SpecialNotificationMessage or the cast throws.
     */
    override fun onEvent(vararg args: Any) {
        if (!mainThread) {
            this.onMessage(args[0] as SpecialNotificationMessage)
        } else {
            ThreadManager.runOnUiThread { this.onMessage(args[0] as SpecialNotificationMessage)
            }
        }
    }

    abstract fun onMessage(message: SpecialNotificationMessage)
}
