/*
 * Receives the SDK init outcome: success, or failure with an IoTSDKError.
 */
package com.ixleto.iot.appsdk.libsdkcfg

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError

interface IoTSDKInitResultCallback {
    fun onSuccess()

    fun onFailure(exception: IoTSDKError)
}
