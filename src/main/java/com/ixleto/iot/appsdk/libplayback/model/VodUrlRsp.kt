/*
 * Carries the one URL string from a VOD URL lookup; the playback downloader treats an empty value
 * as a failure.
 */
package com.ixleto.iot.appsdk.libplayback.model

data class VodUrlRsp(
    val vodUrl: String
)
