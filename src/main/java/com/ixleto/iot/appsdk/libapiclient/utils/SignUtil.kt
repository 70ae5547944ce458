package com.ixleto.iot.appsdk.libapiclient.utils

import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * The gateway's request signature (x-ca-signature): base64 of HMAC-SHA256, keyed by the app
 * secret, over
 * METHOD\nAccept\nContent-MD5\nContent-Type\nDate\n, then "name:value\n" for each header to sign
 * (sorted by name), then the path with the params sorted by name as a query.
 */
object SignUtil {

    fun sign(
        secret: String,
        method: String,
        requestPath: String,
        headers: Map<String, String>,
        params: Map<String, Any?>,
        headersShouldSign: List<String>
    ): String {
        val text = StringBuilder(method.uppercase()).append('\n')
        for (name in listOf("Accept", "Content-MD5", "Content-Type", "Date")) {
            text.append(headers[name] ?: "").append('\n')
        }
        for (name in headersShouldSign.sorted()) {
            text.append(name).append(':').append(headers[name] ?: "").append('\n')
        }
        text.append(requestPath)
        if (params.isNotEmpty()) {
            text.append('?').append(params.toSortedMap().entries.joinToString("&") { (k, v) ->
                if (v == null || v.toString().isEmpty()) k else "$k=$v"
            })
        }
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(secret.toByteArray(Charsets.UTF_8), "HmacSHA256"))
        return Base64.getEncoder().encodeToString(mac.doFinal(text.toString().toByteArray(Charsets.UTF_8)))
    }
}
