package com.ixleto.iot.appsdk.libcommon.utils

import android.content.Context
import android.text.TextUtils
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter

/**
 * The agent headers that the gateway requests carry (see IoTRequestHeader), for the player's own
 * HTTP requests: each one only when IoTCfgCenter holds a value for it.
 */
object MobileAgentUtils {
    fun getMobileAgentHeaders(context: Context): Map<String, String> {
        val headers = mutableMapOf<String, String>()
        if (!TextUtils.isEmpty(IoTCfgCenter.userAgent)) {
            headers["User-Agent"] = IoTCfgCenter.userAgent
        }
        if (!TextUtils.isEmpty(IoTCfgCenter.mobileAgent)) {
            headers["mobileAgent"] = IoTCfgCenter.mobileAgent
        }
        return headers
    }
}
