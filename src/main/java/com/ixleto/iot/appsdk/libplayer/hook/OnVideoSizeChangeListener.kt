package com.ixleto.iot.appsdk.libplayer.hook

/**
 * Receives only the new frame size, without the player reference that IIoTPlayerListener passes.
 */
interface OnVideoSizeChangeListener {

    /**
     * 视频层尺寸回调
     *
     * @param width     视频帧宽度
     * @param height    视频帧高度
     */
    fun onVideoSizeChange(width: Int, height: Int)
}
