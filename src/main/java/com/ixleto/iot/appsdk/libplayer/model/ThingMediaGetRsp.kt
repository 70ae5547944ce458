/*
 * Immutable data class holding protocol, app and stream, plus optional sdp and url.
 */
package com.ixleto.iot.appsdk.libplayer.model

data class ThingMediaGetRsp(
    val protocol: String,
    val app: String,
    val stream: String,
    val sdp: String?,
    val url: String?
)
