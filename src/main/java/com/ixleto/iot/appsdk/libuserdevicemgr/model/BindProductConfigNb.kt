/*
 * Serializable model with five nullable string fields.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

import java.io.Serializable

data class BindProductConfigNb(
    val alignment: String? = "center",
    val confirmation: String?,
    val guideline: String?,
    val help: String?,
    val image: String?,
) : Serializable
