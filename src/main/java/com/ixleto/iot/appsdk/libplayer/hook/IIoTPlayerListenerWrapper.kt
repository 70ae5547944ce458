/*
 * Decorates an IIoTPlayerListener so that each of its three callbacks, whatever thread raises it,
 * reaches the wrapped listener with unchanged arguments through ThreadManager.runOnUiThread.
 */
package com.ixleto.iot.appsdk.libplayer.hook

import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager
import com.ixleto.iot.appsdk.libplayer.IoTPlayerInterface
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerMsgEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerStateEnum

class IIoTPlayerListenerWrapper(val listener: IIoTPlayerListener) : IIoTPlayerListener {
    override fun onPlayMessage(
        code: IoTPlayerMsgEnum,
        extra: Int
    ) {
        // The arguments are captured in the lambda, so the wrapped listener may see them after
        // this method has returned.
        ThreadManager.runOnUiThread {
            listener.onPlayMessage(code, extra)
        }
    }

    override fun onPlayStateChanged(playState: IoTPlayerStateEnum, code: Int?) {
        ThreadManager.runOnUiThread {
            listener.onPlayStateChanged(playState, code)
        }
    }

    override fun onPlayerVideoSize(player: IoTPlayerInterface?, width: Int, height: Int) {
        ThreadManager.runOnUiThread {
            listener.onPlayerVideoSize(player, width, height)
        }
    }
}
