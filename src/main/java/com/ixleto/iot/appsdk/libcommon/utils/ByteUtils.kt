/*
 * Decodes NUL-terminated byte buffers into strings and encodes strings to bytes. Every
 * byteArrayToString overload funnels into the four-argument form, which logs and returns null on
 * any failure instead of throwing.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import kotlin.math.min

object ByteUtils {
    private val TAG = "ByteUtils"

    @JvmStatic
    fun byteArrayToString(data: ByteArray): String? {
        return byteArrayToString(data, 0, data.size)
    }

    @JvmOverloads
    fun byteArrayToString(
        data: ByteArray,
        offset: Int,
        dataLen: Int,
        type: String? = "UTF-8"
    ): String? {
        var start = offset
        if (start < 0) {
            start = 0
        }
        try {
            // A negative dataLen means the whole array; otherwise the end is clamped to the array
            // size, e.g. size 4, offset 1, dataLen 10 gives len 4.
            val len = if (dataLen < 0) data.size else min((dataLen + start), data.size)
            var i = start
            // stop at the first NUL byte
            while (i < len && data[i] != 0.toByte()) {
                ++i
            }
            // i is 0 only when reading began at offset 0 and hit NUL or the end at once, so that
            // case returns null, while a non-zero offset with an immediate NUL gives an empty
            // string; "AB\0C" from offset 0 stops at index 2 and returns "AB".
            if (i > 0) {
                return String(data, start, i - start, Charset.forName(type!!))
            }
        } catch (e: Exception) {
            IoTLogger.i(TAG, "ByteUtils byteArrayToString error", e)
        }
        return null
    }

    @JvmStatic
    @JvmOverloads
    fun getBytes(data: String, charset: Charset = Charset.defaultCharset()): ByteArray {
        return try {
            data.toByteArray(charset)
        } catch (e: UnsupportedEncodingException) {
            data.toByteArray(Charsets.UTF_8)
        }
    }
}
