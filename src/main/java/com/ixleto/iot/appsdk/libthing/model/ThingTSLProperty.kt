/*
 * Describes one device property: its identifier and name go to the shared base type, alongside
 * access mode, required flag and data type.
 */
package com.ixleto.iot.appsdk.libthing.model

data class ThingTSLProperty(
    override val identifier: String, override  val name: String, val accessMode: String,
    val required: Boolean, val dataType: ThingTSLDataType
) : ThingDataBase(
    identifier, name
)
