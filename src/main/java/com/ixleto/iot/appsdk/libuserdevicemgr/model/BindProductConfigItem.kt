/*
 * Serializable product entry whose fields are all required, with product names held as a
 * string-to-string map.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

import java.io.Serializable

data class BindProductConfigItem(
    val productId: Long,
    val productKey: String,
    val productNames: Map<String, String>,
    val bootConfig: String,
) : Serializable
