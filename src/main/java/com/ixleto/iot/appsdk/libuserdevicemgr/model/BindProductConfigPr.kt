/*
 * Serializable wrapper around a single image string that may be null.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

import java.io.Serializable

data class BindProductConfigPr(
    val image: String?,
) : Serializable
