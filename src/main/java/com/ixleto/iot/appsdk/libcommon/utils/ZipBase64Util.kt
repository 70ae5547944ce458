/*
 * Converts strings to and from a compact text form: UTF-8 bytes are deflated at maximum level and
 * Base64-encoded, and the reverse path decodes, inflates and rebuilds the string. Both directions
 * return null on null input or on any thrown error, which is logged together with the input.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.third.json4j.base64url.Base64
import com.ixleto.iot.appsdk.libcommon.third.json4j.zip.DeflateRFC1951CompressionAlgorithm
import kotlin.text.Charsets

object ZipBase64Util {
    private val deflateAlgorithm = DeflateRFC1951CompressionAlgorithm().apply {
        setNowrap(false)
        setCompressLevel(9)
    }
    private val logTag = ZipBase64Util.javaClass.simpleName

    fun compress(data: String?) : String? {
        data ?: return null
        try {
            val asciiBytes = ByteUtils.getBytes(data, Charsets.UTF_8)
            val compress = deflateAlgorithm.compress(asciiBytes)
            return Base64.encode(compress)
        } catch (e: Throwable) {
            IoTLogger.e(logTag, "decompress error:$data ", e)
        }
        return null
    }

    fun decompress(base64: String?): String? {
        base64 ?: return null
        try {
            val decode = Base64.decode(base64)
            val decompress = deflateAlgorithm.decompress(decode)
            // The !! turns a null decompression result into an exception, which the catch below
            // turns into a null return.
            return ByteUtils.byteArrayToString(decompress!!)
        } catch (e: Throwable) {
            IoTLogger.e(logTag, "decompress error:$base64 ", e)
        }
        return null
    }
}
