package com.ixleto.iot.appsdk.libsdkcfg.utils

import android.content.Context
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger

/**
 * 读取 assets 下的文本文件
 */
object AssetFileReader {

    /**
     * Returns null when there is no context or the asset can't be read.
     */
    fun readStringFromAssets(context: Context?, path: String): String? {
        if (context == null) return null
        return try {
            context.assets.open(path).bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (e: Exception) {
            IoTLogger.e("AssetFileReader", "read asset $path error", e)
            null
        }
    }
}
