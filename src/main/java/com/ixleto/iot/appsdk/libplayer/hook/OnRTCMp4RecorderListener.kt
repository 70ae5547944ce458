package com.ixleto.iot.appsdk.libplayer.hook

/**
 * Both progress values are Ints. The file path and the error string are non-null.
 */
interface OnRTCMp4RecorderListener {

    /**
     * 录像进度
     *
     * @param recordTime    录像时长
     * @param completed     录像进度
     */
    fun onRecordProgress(recordTime: Int, completed: Int)

    /**
     * 录像文件路径
     *
     * @param filePath  录像文件路径（拥有 .mp4 文件后缀）
     */
    fun onRecordFilePath(filePath: String)

    /**
     * 录像错误码
     *
     * @param errorCode     错误码
     * @param errorString   错误信息
     */
    fun onRecordError(errorCode: Int, errorString: String)
}
