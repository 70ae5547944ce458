/*
 * Declares how a client drives a player: prepare it from parameters or a file path, build the
 * render view, start, pause, resume, stop and seek, switch streams, and register data listeners.
 * Callers reach these members through IoTPlayerCtrl, whose instances come from
 * IoTPlayerDelegateHandler.getController. That proxy routes each call to IoTPlayerCtrlImpl or,
 * when no controller method matches, to the media player. Through the proxy, a failing call, a
 * timed-out call or any call after destroy returns a fixed fallback and does not throw: -1 for Int
 * and Long, -1.0f for Float, false for Boolean.
 */
package com.ixleto.iot.appsdk.libplayer

import android.content.Context
import android.view.Surface
import android.view.SurfaceView
import android.widget.ImageView
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlaybackTypeEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerTraceEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerTypeEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTStreamTypeEnum
import com.ixleto.iot.appsdk.libplayer.enums.VideoDecodeModeEnum
import com.ixleto.iot.appsdk.libplayer.hook.IIoTPlayerListener
import com.ixleto.iot.appsdk.libplayer.hook.OnCustomDataListener
import com.ixleto.iot.appsdk.libplayer.hook.OnDianYunDataListener
import com.ixleto.iot.appsdk.libplayer.hook.OnEncodedDataListener
import com.ixleto.iot.appsdk.libplayer.hook.OnYUVDataListener

interface IoTPlayerCtrlInterface {

    /**
     * 功能描述：初始化播放器
     * @param param 播放器参数
     */
    fun prepare(param: IoTPlayerParam)

    /**
     * 功能描述：初始化播放器
     * @param param 播放器参数
     * @param seekParam seek参数
     */
    fun prepare(param: IoTPlayerParam, seekParam: IoTPlayerSeekParam)

    /**
     * Overload that prepares from a file path string instead of an IoTPlayerParam.
     */
    fun prepare(filepath: String)

    /**
     * 功能描述：创建playerView
     */
    fun initRenderView(context: Context)

    /**
     * 功能描述：切换视频解码模式
     */
    fun switchVideoDecodeMode()

    /**
     * 功能描述：销毁播放器
     */
    fun destroy()

    /**
     * 功能描述：开始播放
     */
    fun start()

    /**
     * 功能描述：暂停播放
     */
    fun pause()

    /**
     * 功能描述：恢复播放
     */
    fun resume()

    /**
     * 功能描述：停止播放
     */
    fun stop()

    /**
     * 功能描述：跳转到指定播放点
     */
    fun seekTo(seekParam: IoTPlayerSeekParam?)

    /**
     * 功能描述：切换码流类型
     */
    @Deprecated("deprecated. use switchStreamChannel(streamChannelId: Int) instead")
    fun switchStreamType(streamType: IoTStreamTypeEnum)

    /**
     * 功能描述：切换码流通道
     * @param streamChannelId 码流通道ID
     */
    fun switchStreamChannel(streamChannelId: Int)

    /**
     * 播放音量
     */
    fun getVolume(): Float

    /**
     * IoTPlayerInterface declares the same signature, so IoTPlayerCtrl has a single setVolume, and
     * the proxy keys it as void_setVolume_float.
     */
    fun setVolume(volume: Float)

    /**
     * 设置视频朝向
     * @param  rotation 旋转角度
     */
    fun setVideoRotation(rotation: Int)

    fun setZOrderMediaOverlay(isMediaOverlay: Boolean)

    fun setWillNotDraw(willNotDraw: Boolean)

    /**
     * 预加载直播流
     * @param param 播放器参数
     */
    fun preloadLiveStart(param: IoTPlayerParam)

    /**
     *  功能描述：停止预加载直播流
     */
    fun preloadLiveStop()

    /**
     * 功能描述：设置播放数据源
     */
    fun setPlayerDataSource(dataSource: IoTPlayerDataSource)

    /**
     * 功能描述：设置外置渲染的输出数据源
     */
    fun setExternalSurface(surface: Surface?)


    /**
     * 功能描述：获取播放器的解码模式
     * @return 解码模式
     */
    val videoDecodeMode: VideoDecodeModeEnum

    /**
     * 功能描述：获取播放器类型
     * @return 播放器类型
     */
    val playerType: IoTPlayerTypeEnum?

    /**
     * 功能描述：获取播放器的渲染视图
     */
    val surfaceView: SurfaceView?

    /**
     * 功能描述：获取底层媒体播放器
     */
    val iotMediaPlayer: IoTMediaPlayer?

    /**
     * 功能描述：获取播放器的播放参数
     * @return 播放参数
     */
    val playerParam: IoTPlayerParam

    /**
     * 功能描述：监听播放回调器
     */
    fun setOnPlayerListener(listener: IIoTPlayerListener)

    /**
     * 功能描述：监听yuv数据回调器
     */
    fun setOnYUVDataListener(listener: OnYUVDataListener?)

    /**
     * 功能描述：监听编码数据回调器
     */
    fun setOnEncodedDataListener(listener: OnEncodedDataListener?)

    /**
     * 功能描述：监听点云数据回调器
     */
    fun setOnDianYunDataListener(listener: OnDianYunDataListener?)

    /**
     * Unlike setOnPlayerListener, this setter and the other data listener setters accept null.
     */
    fun setOnCustomDataListener(listener: OnCustomDataListener?)


    /**
     * Through the proxy, a failure, a timeout or a call after destroy makes this return false
     * whatever the implementation would report.
     */
    fun setPlayRetryTime(timeMs: Int): Boolean

    /**
     * 功能描述：添加追踪路径
     */
    fun addTracePath(traceMsg: IoTPlayerTraceEnum)

    /**
     * 功能描述：清理追踪路径
     */
    fun clearTracePaths()

    /**
     * 功能描述：获取追踪路径信息
     */
    fun getTracePathMsg(textMap: Map<IoTPlayerTraceEnum, String>, maxLine: Int = 0): String

    /**
     * Passed to IoTPlayerDelegateHandler.getController and on to IoTPlayerCtrlImpl; either view
     * argument may be null.
     */
    interface SurfaceViewInitCallback {

        fun onSurfaceViewInit(surfaceView: SurfaceView?, posterView: ImageView?)

        fun onSurfaceViewRemove(surfaceView: SurfaceView?)
    }

    /**
     * 当前视频时间点
     */
    fun getCurrentAbsoluteTime(): Long

    /**
     * Through the proxy, a failure returns -1, as it does for getCurrentAbsoluteTime.
     */
    fun getCurrentRelativeTime(): Long

    val playbackType: IoTPlaybackTypeEnum
}
