package com.ixleto.iot.appsdk.libcommon.log

import android.util.Log

/**
 * The SDK's logger, on android.util.Log. Level 1 (the default) logs everything; any higher level,
 * such as the 2 that IoTSmartImpl.setDebug(false) sets, drops the verbose and debug lines.
 */
object IoTLogger {

    private var level: Byte = 1

    fun setLevel(level: Byte) {
        this.level = level
    }

    fun v(tag: String, msg: String, tr: Throwable? = null) {
        if (level <= 1) Log.v(tag, msg, tr)
    }

    fun d(tag: String, msg: String, tr: Throwable? = null) {
        if (level <= 1) Log.d(tag, msg, tr)
    }

    fun i(tag: String, msg: String, tr: Throwable? = null) {
        Log.i(tag, msg, tr)
    }

    fun w(tag: String, msg: String, tr: Throwable? = null) {
        Log.w(tag, msg, tr)
    }

    fun e(tag: String, msg: String, tr: Throwable? = null) {
        Log.e(tag, msg, tr)
    }
}
