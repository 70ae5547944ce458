package com.ixleto.iot.appsdk.libplayer.hook

/**
 * Implementations must also provide onCustomData. Video frames carry both a timestamp and a
 * utcTime, while audio frames carry only a timestamp.
 */
interface OnEncodedDataListener : OnCustomDataListener {

    /**
     * 音频编码数据回调接口
     *
     * @param codecType   音频编码格式
     * @param sampleRate  音频采样率
     * @param channelNum  音频通道数量
     * @param timestamp   时间戳
     * @param data        音频帧数据
     * @param size
     */
    fun onAudioEncodedData(
        codecType: AudioEncodedTypeEnum,
        sampleRate: Int,
        channelNum: Int,
        timestamp: Long,
        data: ByteArray,
        size: Int
    )

    /**
     * 视频编码数据回调接口
     *
     * @param codecType 视频编码格式
     * @param timestamp 时间戳
     * @param utcTime
     * @param data      视频帧数据
     * @param size
     */
    fun onVideoEncodedData(
        codecType: VideoEncodedTypeEnum,
        timestamp: Long,
        utcTime: Long,
        data: ByteArray,
        size: Int
    )
}
