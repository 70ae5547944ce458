/*
 * Request message whose version, ack flag of 1 and empty params are fixed for every instance.
 */
package com.ixleto.iot.appsdk.liblanlink.model

class SearchRequest constructor(val id: String, val method: String) {
    val version: String = "1.0"
    val sys: Map<String, Int> = mapOf(Pair("ack",1))
    val params: Map<String, Any> = emptyMap()
}
