/*
 * Plays a local media source on top of IoTMediaPlayer, which does the init and start work. Because
 * there is no remote link, the player always reports itself connected. setUp does nothing. After
 * the base start, the state is forced to PLAYING unless it was left at PREPARING_TO_START.
 */
package com.ixleto.iot.appsdk.libplayer

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.SurfaceHolder

import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerStateEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerTypeEnum
import com.ixleto.iot.appsdk.libplayer.hook.IIoTPlayerListener

/**
 * 本地视频播放
 */
class IoTFilePlayer(
        context: Context,
        surfaceHolder: SurfaceHolder,
        isVideoHardwareDecode: Boolean,
        onFrameAvailableListener: SurfaceTexture.OnFrameAvailableListener,
        dataSource : IoTPlayerDataSource,
        playerListener: IIoTPlayerListener) : IoTMediaPlayer(context,
    surfaceHolder,
    isVideoHardwareDecode,
    onFrameAvailableListener, dataSource, playerListener) {

    override val playerType: IoTPlayerTypeEnum = IoTPlayerTypeEnum.PLAYER_FILE

    /**
     * Fixed at true, so isConnected never reports a lost link for this player.
     */
    private val connected : Boolean = true

    override fun init(playUrl : String, seekParam : IoTPlayerSeekParam?, param : IoTPlayerParam) {
        super.init(playUrl, seekParam, param)
    }

    override fun start() {
        super.start()
        // If the base start left the state at PREPARING_TO_START, it is kept as is; any other
        // state is overwritten with PLAYING.
        if(playState != IoTPlayerStateEnum.PREPARING_TO_START){
            playState = IoTPlayerStateEnum.PLAYING
        }
    }

    override fun setUp() {
    }

    override fun isConnected(): Boolean {
        return connected
    }

}
