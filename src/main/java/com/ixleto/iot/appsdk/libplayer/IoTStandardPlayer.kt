/*
 * An IoTMediaPlayer variant with no connection set-up: it reports itself as always connected and
 * its setUp does nothing.
 */
package com.ixleto.iot.appsdk.libplayer

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.SurfaceHolder
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerTypeEnum
import com.ixleto.iot.appsdk.libplayer.hook.IIoTPlayerListener

/**
 * context, onFrameAvailableListener and dataSource are nullable here, but the !! in the superclass
 * call throws NullPointerException if any of them is null.
 */
class IoTStandardPlayer constructor(
    context: Context?,
    surfaceHolder: SurfaceHolder,
    isVideoHardwareDecode: Boolean,
    onFrameAvailableListener: SurfaceTexture.OnFrameAvailableListener?,
    dataSource: IoTPlayerDataSource?,
    playerListener: IIoTPlayerListener
) : IoTMediaPlayer(
    context!!,
    surfaceHolder,
    isVideoHardwareDecode,
    onFrameAvailableListener!!,
    dataSource!!,
    playerListener
) {
    override fun isConnected(): Boolean = true

    companion object {
        const val TAG = "IoTStandardPlayer"
    }

    override fun setUp() {
    }

    override val playerType = IoTPlayerTypeEnum.PLAYER_STANDARD

}
