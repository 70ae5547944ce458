package com.ixleto.iot.appsdk.libplayer.rtc

import com.ixleto.iot.appsdk.libplayer.IoTPlayerSeekParam

/**
 * Control surface of an RTC player; startRtc reports failure through its returned error code.
 */
interface IoTRtcPlayerInterface {
    /**
     * 启动RTC播放器
     * @return 错误码
     */
    fun startRtc(): Int

    /**
     * 暂停RTC播放器
     */
    fun pauseRtc()

    /**
     * seek RTC播放位置
     * @param seekParam seek参数
     */
    fun seekRtc(seekParam: IoTPlayerSeekParam?)
}
