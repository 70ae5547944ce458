package com.ixleto.iot.appsdk.libapiclient.callback

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError

/**
 * The app's hook for a session that ended because its token could not be refreshed.
 */
interface IoTTokenInvalidCallback {
    fun onTokenInvalid(error: IoTSDKError?)
}
