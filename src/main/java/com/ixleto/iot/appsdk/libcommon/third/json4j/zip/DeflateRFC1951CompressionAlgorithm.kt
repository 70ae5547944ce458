/*
 * Each compress or decompress makes its own Deflater or Inflater from the current nowrap and level
 * settings and ends it in finally, freeing its native memory even on error. Both sides must use
 * the same nowrap, since a mismatch makes inflate throw DataFormatException, which decompress does
 * not catch.
 */
package com.ixleto.iot.appsdk.libcommon.third.json4j.zip

import java.io.ByteArrayOutputStream
import java.util.zip.Deflater
import java.util.zip.Inflater

/**
 * Deflate on java.util.zip. With nowrap the data is raw RFC 1951 deflate; without it, it has the
 * zlib header and checksum.
 */
class DeflateRFC1951CompressionAlgorithm {
    private var nowrap = true
    private var compressLevel = Deflater.DEFAULT_COMPRESSION

    fun setNowrap(nowrap: Boolean) {
        this.nowrap = nowrap
    }

    fun setCompressLevel(level: Int) {
        this.compressLevel = level
    }

    fun compress(data: ByteArray): ByteArray {
        val deflater = Deflater(compressLevel, nowrap)
        try {
            deflater.setInput(data)
            deflater.finish()
            val out = ByteArrayOutputStream()
            val buffer = ByteArray(4096)
            while (!deflater.finished()) {
                out.write(buffer, 0, deflater.deflate(buffer))
            }
            return out.toByteArray()
        } finally {
            deflater.end()
        }
    }

    /** Null when the data is not complete deflate data. */
    fun decompress(data: ByteArray): ByteArray? {
        val inflater = Inflater(nowrap)
        try {
            inflater.setInput(data)
            val out = ByteArrayOutputStream()
            val buffer = ByteArray(4096)
            while (!inflater.finished()) {
                val n = inflater.inflate(buffer)
                // Zero bytes out while the inflater needs input means the stream ended early, and
                // a stream that asks for a preset dictionary is not handled either, so both give
                // null.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    return null
                }
                out.write(buffer, 0, n)
            }
            return out.toByteArray()
        } finally {
            inflater.end()
        }
    }
}
