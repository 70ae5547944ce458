/*
 * Posts screenshot frames to the wrapped listener on the UI thread; with a null listener the frame
 * is dropped and nothing is posted.
 */
package com.ixleto.iot.appsdk.libplayer.hook

import android.graphics.Bitmap

import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager

class ScreenshotListenerWrapper(private val listener: IScreenshotListener?) : IScreenshotListener {

    override fun onScreenshotFrame(bitmap: Bitmap?) {
        listener?.let {
            ThreadManager.runOnUiThread {
                listener.onScreenshotFrame(bitmap)
            }
        }
    }
}
