/*
 * Search reply holding id, method, a result code and untyped, nullable data.
 */
package com.ixleto.iot.appsdk.liblanlink.model

data class SearchResponse(
    val id: String, val method: String, val code: Int, val data: Any?
)
