package com.ixleto.iot.appsdk.libplayer

import android.graphics.Bitmap
import android.graphics.PointF
import com.ixleto.MediaPlayer.POLARISMediaPlayer
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerStateEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerTypeEnum
import com.ixleto.iot.appsdk.libplayer.hook.IScreenshotListener
import java.io.IOException

/**
 * volume, setVideoRotation, getPlayerType and resume also appear in IoTPlayerCtrlInterface. In
 * IoTPlayerCtrl each merges into a single method with one proxy signature.
 */
interface IoTPlayerInterface {
    fun getVolume(): Float

    fun setVolume(volume: Float)

    /**
     * 功能描述：播放视频缩放比例
     * @return  Float 视频尺寸的比例因子
     */
    fun getScaleRation(): Float

    /**
     * 功能描述：当前播放码流
     */
    fun getBitrateValue(): Long

    fun getBitrate(): Long

    /**
     * 功能描述：设定最大比例因子
     * @param  value 比例因子
     * @return  Boolean 比例因子调整结果（成功返回true,失败返回false）
     */
    fun setMaxScale(value: Float): Boolean

    /**
     * 功能描述：设置展示的比例因子
     * @param  ratio 比例因子
     * @return  Boolean 比例因子调整结果（成功返回true,失败返回false）
     */
    fun setScaleRation(ratio: Float): Boolean

    /**
     * 功能描述：设置视频LOGO
     * @param  path LOGO图片路径
     * @param  coords LOGO位置坐标
     */
    fun setVideoLogo(path: String, coords: FloatArray)

    /**
     * 功能描述：截屏
     * @return 截屏图片
     */
    fun screenshot(): Bitmap? = screenshot(false)

    /**
     * 功能描述：截屏
     * @param listener 截屏结果
     */
    fun screenshot(listener: IScreenshotListener) = screenshot(false, listener)

    /**
     * 功能描述：截屏
     * @return 截屏图片
     */
    fun screenshot(bWithTimeMarker: Boolean): Bitmap?

    /**
     * 功能描述：截屏
     * @param listener 截屏结果
     * @param bWithTimeMarker 是否展示时间
     */
    fun screenshot(bWithTimeMarker: Boolean, listener: IScreenshotListener)

    /**
     * 功能描述：录制
     * @param filePath 录制路径
     * @return 是否开始录制
     */
    fun recordStart(filePath: String) = recordStart(filePath, 0, 0)

    /**
     * 功能描述：录制
     * @param filePath 录制路径
     * @param targetWidth 录制视频宽度
     * @param targetHeight 录制视频高度
     * @return 是否开始录制
     */
    fun recordStart(filePath: String, targetWidth: Int, targetHeight: Int) =
        recordStart(filePath, false, false, targetWidth, targetHeight)

    /**
     * 功能描述：录制
     * @param filePath 录制路径
     * @param bWithTimeWaterMarker 展示时间水印
     * @param bWithLogoWaterMarker 展示LOGO水印
     * @param targetWidth 录制视频宽度
     * @param targetHeight 录制视频高度
     * @return 是否开始录制
     */
    fun recordStart(
        filePath: String,
        bWithTimeWaterMarker: Boolean,
        bWithLogoWaterMarker: Boolean,
        targetWidth: Int,
        targetHeight: Int
    ): Boolean

    /**
     * 功能描述：终止录制
     */
    fun recordStop(): Boolean

    fun setVideoRotation(rotation: Int)

    /**
     * 功能描述：是否连接
     */
    fun isConnected(): Boolean

    /**
     * 功能描述：当前播放状态
     */
    fun getPlayStatus(): IoTPlayerStateEnum

    val playerType: IoTPlayerTypeEnum?

    fun resume()

    /**
     * 功能描述：播放视频尺寸
     * @return  视频尺寸数组 [width, height]
     */
    fun getVideoAspectRatio(): IntArray

    fun getVideoHeight(): Int

    fun getVideoWidth(): Int

    fun getPlayFPS(): Long

    fun getPlayMode(): String

    /**
     * The throws clause is declared for Java callers. Through the proxy, failures return null
     * instead.
     */
    @Throws(IOException::class)
    fun setOnPOLARISReorderListener(listener: POLARISMediaPlayer.OnPOLARISReorderListener)

    /**
     * Returns false through the proxy on failure or after destroy.
     */
    fun setPlaybackRate(rate: Float): Boolean

    /**
     * Through the proxy this is -1 on failure, which must not be read as a real length.
     */
    fun getDuration(): Int

    /**
     * Returns -1 through the proxy on failure. Callers cannot tell that apart from a stored -1.
     */
    fun getOption(cfgId: Int): Long

    //view touch event:
    fun viewTouchEvent(touchEventType: Int, touchPointStart: PointF?, touchPointEnd: PointF?)
    fun viewTouchPinch(fZoomRate: Float, midPoint: PointF?) //缩放
}
