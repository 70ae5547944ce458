/*
 * Pins EncryptUtils' MD5, HMAC-SHA1 and HMAC-SHA256 output and ZipBase64Util's compress and
 * decompress to fixed expected strings, including how null, truncated and non-zlib input is
 * handled.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CodecTest {
    private val fox = "The quick brown fox jumps over the lazy dog"

    @Test
    fun digestsMatchKnownVectors() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptUtils.getMD5String("abc"))
        // A null input gives an empty string rather than null.
        assertEquals("", EncryptUtils.getMD5String(null))
        // hmacSha1 takes strings and returns uppercase hex, while hmacSha256 below takes byte
        // arrays and returns lowercase hex.
        assertEquals("DE7C9B85B8B78AA6BC8A7A36F70A90701C9DB4D9", EncryptUtils.hmacSha1("key", fox))
        assertEquals(
            "f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8",
            EncryptUtils.hmacSha256("key".toByteArray(), fox.toByteArray())
        )
    }

    @Test
    fun zipBase64IsZlibLevel9InUnpaddedBase64Url() {
        assertEquals("eNrLSM3JyQcABiwCFQ", ZipBase64Util.compress("hello"))
        assertEquals("hello", ZipBase64Util.decompress("eNrLSM3JyQcABiwCFQ"))
        val text = "{\"method\":\"sdcard.index\",\"params\":[1,2,3],\"note\":\"设备\"}"
        // A round trip keeps non-ASCII text and JSON punctuation unchanged.
        assertEquals(text, ZipBase64Util.decompress(ZipBase64Util.compress(text)))
        // null in gives null out; truncated or non-zlib input also gives null instead of throwing.
        assertNull(ZipBase64Util.compress(null))
        assertNull(ZipBase64Util.decompress("eNrLSM3J"))
        assertNull(ZipBase64Util.decompress("not zlib at all"))
    }
}
