/*
 * Holds the option set handed to the player: buffering, caching, stream switches, background
 * colour, watermarks and lens settings. It is Serializable and Cloneable, and clone uses
 * Object.clone, so a copy shares imgCoordinate and imgWatermarkParam with the original.
 * videoCachePath is not stored but worked out again on each read.
 */
package com.ixleto.iot.appsdk.libplayer

import com.ixleto.MediaPlayer.ParamLogoOsd
import com.ixleto.iot.appsdk.libcommon.utils.DirectoryMgrUtils
import java.io.File
import java.io.Serializable

class IoTPlayerParam : Cloneable, Serializable {

    /**
     * 是否预加载
     */
    var preload: Boolean = false

    /**
     * 是否动态调整后台缓冲大小
     */
    var liveBufferDynamic: Boolean = false

    /**
     * 直播后台缓冲最大值
     */
    var liveBufferMaxSize: Long = 0

    /**
     * 点播缓存大小
     */
    var playbackCacheSize: Long = 100

    /**
     * 文字水印字体路径
     */
    var waterMarkFontPath: String? = null

    /**
     * 是否静音
     */
    var muted: Boolean? = null

    /**
     * 是否禁止播放视频流
     */
    var disableVideoStream: Boolean = false

    /**
     * 是否禁止播放音频流
     */
    var disableAudioStream: Boolean = false

    /**
     * 播放器背景颜色，默认#FF000000
     */
    var playerViewBgColor: Long = 0xFF000000

    /**
     * 是否播放多镜头
     */
    var isPlayMultiLens: Boolean = false

    /**
     * 图片配置参数
     */
    var imgWatermarkParam: ParamLogoOsd? = null
    var imgPath: String? = null
    var imgCoordinate: FloatArray = floatArrayOf(0f, 0f, 0f, 0f)
    var faceOptionParam: Int = 0

    /**
     * Calls mkdirs on every read and ignores its result, so the path is returned even when the
     * directory could not be created.
     */
    val videoCachePath: String
        get() {
            val cache = File(DirectoryMgrUtils.getCacheDir())
            cache.mkdirs()
            return cache.absolutePath
        }

    /**
     * Made public so callers outside the class can copy it; the result must be cast back to
     * IoTPlayerParam.
     */
    public override fun clone(): Any {
        return super.clone()
    }
}
