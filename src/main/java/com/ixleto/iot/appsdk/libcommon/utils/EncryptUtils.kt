/*
 * Hashing and encoding helpers: an MD5 hex digest of a string, byte-to-hex and hex-to-Base64
 * conversion, and HMAC-SHA1 and HMAC-SHA256 signatures. String inputs are encoded as UTF-8. On
 * failure, getMD5String rethrows as RuntimeException, hmacSha1 logs and returns "", and hmacSha256
 * returns "" without logging.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import android.util.Base64
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import java.io.UnsupportedEncodingException
import java.nio.charset.StandardCharsets
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object EncryptUtils
{
    const val MD5 = "MD5"
    const val HmacSHA1 = "HmacSHA1"
    const val HmacSHA256 = "HmacSHA256"
    private val HEX_DIGITS =
        charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')
    private val CHARSET_NAME = "UTF-8"

    // A null input returns "". Otherwise each of the 16 digest bytes is masked to 0..255 and
    // zero-padded, giving 32 lowercase hex chars; e.g. byte 0x0A formats as "a" and is padded to
    // "0a".
    @JvmStatic
    fun getMD5String(content: String?): String
    {
        if (null == content)
        {
            return ""
        }
        val messageDigest: MessageDigest
        try {
            messageDigest = MessageDigest.getInstance(MD5)
            messageDigest.update(content.toByteArray(charset(CHARSET_NAME)))
            val digest = messageDigest.digest()
            val sb = StringBuilder()
            for (b in digest) {
                val i = b.toInt() and 0x000000ff
                var s = Integer.toHexString(i)
                if (s.length == 1) {
                    s = "" + '0' + s
                }
                sb.append(s)
            }
            return sb.toString()
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("Failed to load MD5 digest.", e)
        } catch (e: UnsupportedEncodingException) {
            throw RuntimeException("UTF-8 encoding not supported.", e)
        }
    }

    // Writes two chars per byte, high nibble first, so the output is twice the input length. For
    // example, byte 0xA5 (-91): `and 0xf0` gives 0xa0, `ushr 4` gives 10 ('a'), and `and 0xf`
    // gives 5, producing "a5".
    fun bytesToHexString(bytes: ByteArray?): String
    {
        if (bytes == null)
        {
            return ""
        }
        val ret = CharArray(bytes.size shl 1)
        var i = 0
        var j = 0
        while (i < bytes.size)
        {
            ret[j++] = HEX_DIGITS[bytes[i].toInt() and 0xf0 ushr 4]
            ret[j++] = HEX_DIGITS[bytes[i].toInt() and 0xf]
            i++
        }
        return String(ret)
    }

    // Parses pairs of hex chars; integer division drops an odd trailing char. Input shorter than
    // two chars throws, and a non-hex pair throws NumberFormatException. Example: "0aff" becomes
    // bytes 0x0A, 0xFF, which encode to "Cv8=" plus the line break that Base64.DEFAULT appends.
    fun hexStr2Base64Str(hexStr: String): String
    {
        val length = hexStr.length / 2
        if (0 == length)
        {
            throw RuntimeException("invalid hex string : $hexStr")
        }
        val result = ByteArray(length)
        for (i in 0 until length)
        {
            val subString = hexStr.substring(i * 2, i * 2 + 2)
            val value = subString.toInt(16) and 0xFF
            result[i] = value.toByte()
        }
        return String(Base64.encode(result, Base64.DEFAULT), StandardCharsets.UTF_8)
    }

    // Returns 40 uppercase hex chars. The uppercase step uses the default locale. Any exception,
    // including an invalid key, is logged and gives "".
    fun hmacSha1(key: String, datas: String): String
    {
        return try {
            val signingKey = SecretKeySpec(
                key.toByteArray(charset(CHARSET_NAME)), HmacSHA1
            )
            val mac = Mac.getInstance(HmacSHA1)
            mac.init(signingKey)
            val rawHmac = mac.doFinal(datas.toByteArray(charset(CHARSET_NAME)))
            val sb = StringBuilder()
            for (i in rawHmac.indices) {
                var s = Integer.toHexString(rawHmac[i].toInt() and 255)
                if (s.length == 1) {
                    s = "" + '0' + s
                }
                sb.append(s)
            }
            sb.toString().uppercase(Locale.getDefault())
        } catch (e: Exception) {
            IoTLogger.e("EncryptUtils", "hmacSha1 fail")
            ""
        }
    }

    // A NoSuchAlgorithmException or InvalidKeyException leaves array null, so bytesToHexString
    // returns "". Because the return sits in finally, any other exception from the try is
    // discarded too. A success gives 64 lowercase hex chars.
    fun hmacSha256(key: ByteArray, datas: ByteArray): String
    {
        var s = ""
        try {
            val secretSpec = SecretKeySpec(key, HmacSHA256)
            var array: ByteArray? = null
            try {
                val mac = Mac.getInstance(HmacSHA256)
                mac.init(secretSpec)
                array = mac.doFinal(datas)
            } catch (e: NoSuchAlgorithmException) {
            } catch (e: InvalidKeyException) {
            }
            s = bytesToHexString(array)
        } finally {
            return s
        }
    }
}
