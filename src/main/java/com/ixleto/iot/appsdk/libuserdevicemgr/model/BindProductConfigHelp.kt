/*
 * Serializable pair of text and image strings, either of which may be null.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

import java.io.Serializable

data class BindProductConfigHelp(
    val text: String?,
    val image: String?,
) : Serializable
