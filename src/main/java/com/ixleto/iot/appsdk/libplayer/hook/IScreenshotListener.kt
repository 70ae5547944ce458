/*
 * Callback for a captured player frame; the Bitmap may be null.
 */
package com.ixleto.iot.appsdk.libplayer.hook

import android.graphics.Bitmap

interface IScreenshotListener {

    fun onScreenshotFrame(bitmap: Bitmap?)
}
