/*
 * Contract for building a panoramic image. Start stitching with a Bitmap result listener,
 * optionally with a timeout. Stop it, then query the stitched image, its size and horizontal
 * angles.
 */
package com.ixleto.iot.appsdk.libplayer.datachannel

import android.graphics.Bitmap
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import java.io.IOException

interface IPanoramicStitching {

    //开始全景拼接
    fun startStitching(listener: OnResultListener<Bitmap>)

    /**
     * Same as the single-argument form, but the caller chooses the timeout in milliseconds.
     */
    fun startStitching(listener: OnResultListener<Bitmap>, timeoutMs: Long)

    //停止全景拼接
    fun stopStitching()

    //通过角度拖动全景图到指定的视图位置
    fun getAngleHorizontal(xOffset: Int): Float?

    //获取全景图宽
    fun getPanoramicImageWidth(): Int

    //获取全景图高
    fun getPanoramicImageHeight(): Int

    @Throws(IOException::class)
    fun getStitchingImage(): Bitmap?

    fun isSupport(): Boolean

    fun destroy()

}
