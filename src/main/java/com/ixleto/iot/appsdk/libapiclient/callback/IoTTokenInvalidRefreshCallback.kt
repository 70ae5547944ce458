package com.ixleto.iot.appsdk.libapiclient.callback

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum

/**
 * Asked when the gateway says the token is invalid; true means the token was refreshed and the
 * request may be sent again.
 */
interface IoTTokenInvalidRefreshCallback {
    fun onTokenInvalid(platform: CloudPlatformTypeEnum, error: IoTSDKError?): Boolean
}
