package com.ralrara.capturelib

import android.view.Surface

/**
 * Every method runs in the native library loaded by the companion object and returns an Int
 * status.
 */
class PXRCamera {
    /**
     * Configure Camera device parameters before open camera api.
     *
     * @param enableMvHevc     Flag to enable MV-HEVC
     * @param videoFps         Frames per second
     */
    external fun configure(enableMvHevc: Boolean, videoFps: Int): Int

    external fun getCapability(info:String): Int

    external fun getCameraIntrinsics(
        outputWidth: Int,
        outputHeight: Int,
        outputFovHorizontal: Double,
        outputFovVertical: Double,
        cameraIntrinsics: DoubleArray,
        len: IntArray
    ): Int

    external fun getCameraExtrinsics(
        leftCameraExtrinsics: DoubleArray,
        leftCameraExtrinsicsLen: IntArray,
        rightCameraExtrinsics: DoubleArray,
        rightCameraExtrinsicsLen: IntArray
    ): Int
    external fun setCallback(callBack: PXRCameraCallBack): Int

    external fun openCameraAsync(): Int

    external fun closeCamera(): Int

    /**
     * Enable/Disable imageSharpen
     *
     * @param enable true: Enable, false: Disable
     */
    external fun enableImageEnhancement(enable: Boolean): Int

    /**
     * Enable/Disable ImageStabilization
     *
     * @param enable true: Enable, false: Disable
     */
    external fun enableEIS(enable: Boolean): Int

    external fun startPreview(surface: Surface?, previewMode: Int, width: Int, height: Int): Int

    external fun stopPreview(): Int

    external fun startRecord(videoFilePath: String?): Int

    external fun stopRecord(): Int

    external fun takePicture(imageFilePath: String?): Int

    external fun reset(): Int

    external fun release(): Int

    companion object {
        /**
         * This runs when PXRCamera is initialized, so the library is loaded before any external
         * call. If the library cannot be found, class initialization fails with
         * UnsatisfiedLinkError.
         */
        init {
            System.loadLibrary("pvrcapturelib")
        }
    }


}
