/*
 * Implementers supply only the Int overload; the IoTRtcConstants overload passes the constant's
 * value to it.
 */
package com.ixleto.iot.appsdk.libplayer.hook

import com.ixleto.iot.appsdk.libplayer.constants.IoTRtcConstants

interface OnRtcPlayerStateListener {

    fun onStateChanged(state: Int, code: Int)

    fun onStateChanged(state: IoTRtcConstants, code: Int) {
        onStateChanged(state.value, code)
    }
}
