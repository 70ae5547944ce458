/*
 * Adapts a POLARISMediaPlayer reorder listener so its callback is always delivered through
 * ThreadManager.runOnUiThread, with the player, code, time interval and buffer unchanged.
 */
package com.ixleto.iot.appsdk.libplayer.hook

import com.ixleto.MediaPlayer.POLARISMediaPlayer
import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager

class OnPOLARISReorderListenerWrapper(
    private val listener: POLARISMediaPlayer.OnPOLARISReorderListener
) : POLARISMediaPlayer.OnPOLARISReorderListener {

    override fun onPOLARISReorderCallback(mp: POLARISMediaPlayer?, code: Int, timeInterval: Int, buf: String?) {
        ThreadManager.runOnUiThread {
            listener.onPOLARISReorderCallback(mp, code, timeInterval, buf)
        }
    }
}
