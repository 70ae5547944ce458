package com.ixleto.iot.appsdk.liblanlink.model

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError

/**
 * Both fields default to null, so either can be omitted when built.
 */
data class IoTSuspendResp<T>(
    //Error, nullable
    val error: IoTSDKError? = null,
    //Response data, nullable
    val response: T? = null
)
