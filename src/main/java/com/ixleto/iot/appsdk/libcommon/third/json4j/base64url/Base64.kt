package com.ixleto.iot.appsdk.libcommon.third.json4j.base64url

/**
 * URL-safe Base64 (RFC 4648 section 5) without padding; decode also takes padded input.
 */
object Base64 {
    fun encode(data: ByteArray): String = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(data)

    fun decode(data: String): ByteArray = java.util.Base64.getUrlDecoder().decode(data)
}
