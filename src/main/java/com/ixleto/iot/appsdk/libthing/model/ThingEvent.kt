/*
 * Holds one thing event's identifier, type and Long time value.
 */
package com.ixleto.iot.appsdk.libthing.model

data class ThingEvent(
    val identifier: String,
    val time: Long,
    val type: String,
);
