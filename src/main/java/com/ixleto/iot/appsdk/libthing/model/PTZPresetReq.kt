/*
 * Carries a PTZ preset request with optional name and bitmap.
 */
package com.ixleto.iot.appsdk.libthing.model

import android.graphics.Bitmap

data class PTZPresetReq(
    var ptz: String,
    var name: String?,
    var bitmap:Bitmap?
) {
    /**
     * Builds a request with a bitmap and no name.
     */
    constructor(ptz: String, bitmap:Bitmap) : this(
        ptz = ptz,
        name = null,
        bitmap = bitmap
    )

    constructor(ptz: String, name:String) : this(
        ptz = ptz,
        name = name,
        bitmap = null
    )
}
