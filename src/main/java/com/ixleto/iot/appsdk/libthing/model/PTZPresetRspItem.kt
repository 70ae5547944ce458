/*
 * Holds one PTZ preset with optional name and picture fields.
 */
package com.ixleto.iot.appsdk.libthing.model

data class PTZPresetRspItem(
    val ptz: String,
    var name: String?,
    val picId: String?,
    val picUrl: String? ) {
    /**
     * Declared in the body, so equals, hashCode and copy ignore it.
     */
    var isSelected: Boolean = false

}
