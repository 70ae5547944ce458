/*
 * Pairs an id with its inner request and params. Because version is declared in the body, it is
 * fixed at 1.0 and left out of equals, hashCode, toString and copy.
 */
package com.ixleto.iot.appsdk.libapiclient.request

data class IoTRequestPayload(
    val id: String,
    val request: IoTRequestPayloadRequest,
    val params: Map<String, Any?> = mutableMapOf()
) {
    val version = "1.0"
}
