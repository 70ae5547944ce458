/*
 * Holds a thing's TSL model; services and properties are non-null lists, while profile, events and
 * message fields may be null.
 */
package com.ixleto.iot.appsdk.libthing.model

data class ThingTSL(
    val schema: String?,
    val profile: ThingTSLProfile?,
    val link: String?,
    val services: List<ThingTSLService>,
    val properties: List<ThingTSLProperty>,
    val events: List<ThingTSLEvent>?,
    val message: String?,
    val localizedMsg: String? = null
)
