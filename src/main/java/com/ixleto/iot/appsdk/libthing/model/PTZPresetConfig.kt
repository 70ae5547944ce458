/*
 * Holds a nullable list of PTZ preset configuration items.
 */
package com.ixleto.iot.appsdk.libthing.model

data class PTZPresetConfig (
    val arr : List<PTZPresetConfigItem>?
);
