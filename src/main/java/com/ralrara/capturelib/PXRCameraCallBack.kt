package com.ralrara.capturelib

/**
 * Handed to the native library by [PXRCamera.setCallback]; the library calls it when the camera
 * that [PXRCamera.openCameraAsync] opens is ready or has failed.
 */
interface PXRCameraCallBack {
    /**
     * @param status 0 when the camera opened, else the library's error status
     */
    fun onCameraOpened(status: Int)
}
