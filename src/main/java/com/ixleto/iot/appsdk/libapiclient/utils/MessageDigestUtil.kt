package com.ixleto.iot.appsdk.libapiclient.utils

import java.security.MessageDigest
import java.util.Base64

/**
 * Digests and header encodings of the signed gateway requests.
 */
object MessageDigestUtil {

    /**
     * The UTF-8 bytes of str read as ISO-8859-1, so a header value with non-ASCII text passes
     * OkHttp's header check and the server reads back the UTF-8 bytes.
     */
    fun utf8ToIso88591(str: String?): String? =
        str?.let { String(it.toByteArray(Charsets.UTF_8), Charsets.ISO_8859_1) }

    /**
     * Content-MD5: base64 of the MD5 of the UTF-8 body.
     */
    fun base64AndMD5(str: String): String =
        Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(str.toByteArray(Charsets.UTF_8)))
}
