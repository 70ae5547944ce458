/*
 * Declares push control: a status listener, starting with or without video size, FPS and bitrate,
 * stopping, releasing, and camera, mic and speaker toggles.
 */
package com.ixleto.iot.appsdk.libplayer.push

interface IIoTMediaPusher {
    fun setPushStatusListener(listener: IoTPushStatusListener)
    fun startPush(videoWidth: Int, videoHeight: Int, videoFPS: Int, videoMaxBitrate: Int)
    fun startPush()
    fun stopPush()
    fun release()
    fun setCameraStatus(status: Boolean)
    fun exchangeVideoSource()
    fun setMicStatus(status: Boolean)
    fun setSpeakerStatus(status: Boolean)
}
