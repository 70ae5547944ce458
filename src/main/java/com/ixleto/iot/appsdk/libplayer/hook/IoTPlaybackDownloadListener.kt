package com.ixleto.iot.appsdk.libplayer.hook

/**
 * onFilePath may deliver a null path, so implementations must handle it.
 */
interface IoTPlaybackDownloadListener {

    /**
     * 下载进度监听
     *
     * @param progress  下载进度
     * @param completed 下载是否已结束
     */
    fun onProgress(
        progress: Long,
        completed: Boolean
    )

    /**
     * 下载完成返回的文件路径
     *
     * @param filePath 下载文件所在路径
     */
    fun onFilePath(filePath: String?)

    /**
     * 下载错误码
     *
     * @param code
     */
    fun onError(code: Int)
}
