package com.ixleto.iot.appsdk.libplayer.hook

/**
 * The Y, U and V planes arrive as three separate arrays, not one packed buffer.
 */
interface OnYUVDataListener {

    /**
     * yuv数据回调
     *
     * @param ydata      YUV Y数据
     * @param udata      YUV U数据
     * @param vdata      YUV V数据
     * @param width      视频帧宽度
     * @param heigth     视频帧高度
     */
    fun onYUVData(ydata: ByteArray, udata: ByteArray, vdata: ByteArray, width: Int, heigth: Int)
}
