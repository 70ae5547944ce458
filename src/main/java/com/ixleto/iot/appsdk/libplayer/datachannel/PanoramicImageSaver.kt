/*
 * Writes a stitched panorama to the path held by the given PanoramicStitching as an 80-quality
 * JPEG, optionally followed by the raw angle-point text and its length. I/O failures are only
 * logged, not thrown, so callers get no sign that the write failed.
 */
package com.ixleto.iot.appsdk.libplayer.datachannel

import android.graphics.Bitmap
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

internal class PanoramicImageSaver(
    val stitching: PanoramicStitching,
    val bitmap: Bitmap,
    val anglePoints: String?
) {
    fun save() {
        try {
            BufferedOutputStream(FileOutputStream(File(stitching.filePath))).use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream)

                // append the angle points followed by their 8-digit length
                anglePoints?.let {
                    // The suffix is the character count padded to eight digits, so 37 characters
                    // gives "00000037", written right after the text itself.
                    val s = String.format("%08d", anglePoints.length)
                    val format = String.format("%s%s", anglePoints, s)
                    outputStream.write(format.toByteArray())
                }

                outputStream.flush()
            }

            IoTLogger.i(LIB_TAG, "image save path is : ${stitching.filePath}")
        } catch (e: IOException) {
            IoTLogger.i(LIB_TAG, "save image filed.", e)
        }
    }

    companion object {
        private const val LIB_TAG = "DataChannel:PanoramicStitching"
    }
}
