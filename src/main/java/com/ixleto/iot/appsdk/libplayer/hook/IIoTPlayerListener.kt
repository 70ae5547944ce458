package com.ixleto.iot.appsdk.libplayer.hook

import com.ixleto.iot.appsdk.libplayer.IoTPlayerInterface
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerMsgEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerStateEnum

/**
 * Receives player state, message and video-size events. The state code may be null, and so may the
 * player passed with a size change.
 */
interface IIoTPlayerListener {

    /**
     * 视频播放状态回调
     *
     * @param playState 音视频播放状态
     * @param code
     */
    fun onPlayStateChanged(
        playState: IoTPlayerStateEnum,
        code: Int?
    )

    /**
     * 视频播放消息回调
     *
     * @param code 音视频播放消息
     * @param extra
     */
    fun onPlayMessage(
        code: IoTPlayerMsgEnum,
        extra: Int
    )

    /**
     * 视频层尺寸回调
     *
     * @param player    IoTPlayerInterface
     * @param width     视频帧宽度
     * @param height    视频帧高度
     */
    fun onPlayerVideoSize(player: IoTPlayerInterface?, width: Int, height: Int)
}
