/*
 * Runs one stitching pass over a shared PanoramicStitching: it decodes the captured images,
 * stitches them with its stitcher, saves the result and reports it to the result listener. The
 * result's size and angle points are written back into the shared object. onPanoramicCompleted is
 * called at the end of every run, whether it succeeded or not.
 */
package com.ixleto.iot.appsdk.libplayer.datachannel

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.FileUtil
import kotlinx.coroutines.CoroutineScope

internal class StitchTask(
    private val stitching: PanoramicStitching,
    private val images: List<ByteArray>
) {
    private var stitchedBitmap: Bitmap? = null
    private var anglePointArray: String? = null

    suspend fun run(scope: CoroutineScope) {
        FileUtil.deleteSingleFile(stitching.filePath) //启动拼接前清掉上次的图片
        stitchedBitmap = null

        kotlin.runCatching {
            val imgBitmapList = images.map { byteArr: ByteArray ->
                BitmapFactory.decodeByteArray(byteArr, 0, byteArr.size)
            }

            // The horizontal field of view is applied only when angle info is present; otherwise
            // the stitcher keeps whatever parameters it already had.
            val horizontalAngel = stitching.deviceAngleInfo?.hfov

            if (horizontalAngel != null) {
                stitching.stitcher.setPicStitchParam(horizontalAngel.toFloat(), stitching.vfov)
            }
            // 将拼接好的bitmap和anglePoints分别存入变量
            stitchedBitmap =
                stitching.stitcher.getStitchBitmapWithBitmaps(imgBitmapList.toTypedArray())

            stitchedBitmap?.let {
                stitching.stitchedWidth = it.width
                stitching.stitchedHeight = it.height
                anglePointArray = stitching.stitcher.anglePointArrayString
                // If saveFile throws, the whole block fails and stitchedBitmap is reset, so an
                // image that was stitched but not saved is reported as a failure.
                stitching.saveFile(it, anglePointArray)
            }
        }.onFailure {
            stitchedBitmap = null
            IoTLogger.e(LIB_TAG, "startStitching failed $scope", it)
        }.onSuccess {
            stitchedBitmap?.let {
                // Exceptions thrown by the listener are caught here and only logged. Because
                // stitchedBitmap stays set, no error callback follows.
                kotlin.runCatching {
                    stitching.anglePointArrayString = anglePointArray
                    stitching.resultListener?.onResult(it)
                    IoTLogger.i(LIB_TAG, "startStitching success $scope")
                }.onFailure {
                    IoTLogger.e(LIB_TAG, "startStitching failed $scope", it)
                }
            }
        }

        // This covers both a thrown exception at any step and the stitcher returning
        // null.
        if (stitchedBitmap == null) {
            val err = IoTSDKError(ErrorCode.PANORAMIC_STITCHING_FAILED)
            IoTLogger.e(LIB_TAG, "startStitching failed img null $scope", err)
            stitching.resultListener?.onError(err)
        }

        stitching.onPanoramicCompleted()
    }

    companion object {
        private const val LIB_TAG = "DataChannel:PanoramicStitching"
    }

}
