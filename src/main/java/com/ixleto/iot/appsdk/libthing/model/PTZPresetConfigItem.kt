/*
 * Describes one PTZ preset: required ptz, optional name and picture id.
 */
package com.ixleto.iot.appsdk.libthing.model

data class PTZPresetConfigItem (
    val ptz: String,
    val name: String?,
    val picId: String?,
);
