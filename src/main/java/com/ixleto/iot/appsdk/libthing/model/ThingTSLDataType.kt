/*
 * Pairs a data type name with specs typed as Any, so readers must cast specs themselves.
 */
package com.ixleto.iot.appsdk.libthing.model

data class ThingTSLDataType(
    val specs: Any,
    val type: String
)
