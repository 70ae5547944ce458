package com.ixleto.iot.appsdk.libplayer.hook

import java.io.IOException

interface IIoTPlaybackDownloader {
    @Throws(IOException::class)
    fun start(beginTime: Long, endTime: Long) {
        // Passes a null lensId, which the full start accepts.
        start(beginTime, endTime, null)
    }

    @Throws(IOException::class)
    fun start(beginTime: Long, endTime: Long, targetWidth: Int, targetHeight: Int, lensId: Int?) {
        // Every shorter overload ends here, so both time and logo watermarks are always off unless
        // the full start is called.
        start(beginTime, endTime, false, false, targetWidth, targetHeight, lensId)
    }

    @Throws(IOException::class)
    fun start(beginTime: Long, endTime: Long, lensId: Int?) {
        // Passes 0 for both target width and height. How a zero size is handled is left to the
        // full start.
        start(beginTime, endTime, 0, 0, lensId)
    }

    /**
     * 开始录像回放下载
     *
     * @param beginTime           开始时间戳
     * @param endTime             结束时间戳
     * @param bWithTimeWatermark  是否带时间水印
     * @param bWithLogoWatermark  是否带logo水印
     * @param targetWidth         目标下载的视频宽度
     * @param targetHeight        目标下载的视频高度
     * @param lensId              镜头ID
     * @throws IOException
     */
    @Throws(IOException::class)
    fun start(
        beginTime: Long,
        endTime: Long,
        bWithTimeWatermark: Boolean,
        bWithLogoWatermark: Boolean,
        targetWidth: Int,
        targetHeight: Int,
        lensId: Int?
    )

    fun stop()
}
