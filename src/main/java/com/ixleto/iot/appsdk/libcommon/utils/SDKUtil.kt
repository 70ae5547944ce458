package com.ixleto.iot.appsdk.libcommon.utils

import android.content.Context

/**
 * Holds the SDK's version name, set once by init.
 */
object SDKUtil {
    private var sdkVersionName: String = ""

    fun init(context: Context, versionName: String) {
        sdkVersionName = versionName
    }

    fun getSdkVersionName(): String = sdkVersionName
}
