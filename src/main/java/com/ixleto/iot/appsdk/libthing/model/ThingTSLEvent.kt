/*
 * Describes one TSL event; identifier and name override ThingDataBase members and are also passed
 * to its constructor, and outputData holds the event's parameters.
 */
package com.ixleto.iot.appsdk.libthing.model

data class ThingTSLEvent
    (
    override val identifier: String,
    override val name: String,
    val method: String,
    val required: Boolean?,
    val type: String?,
    val outputData: List<ThingTSLServiceParam>?

):ThingDataBase(identifier, name)
