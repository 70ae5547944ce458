/*
 * Download options for a playback file: a required save directory plus optional name, duration cap
 * and watermark settings.
 */
package com.ixleto.iot.appsdk.libplayer.model

import com.ixleto.MediaPlayer.ParamLogoOsd

data class IoTPlaybackDownloadFileOption(
    val saveDirection: String,
    var fileBasename: String?,
    var maxFileDuration: Float?
) {
    var imgWatermarkParam: ParamLogoOsd? = null
    var waterMarkerFontPath: String? = null

    constructor(saveDirection: String) : this(saveDirection, null, null)
}
