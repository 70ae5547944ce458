/*
 * Immutable request payload whose only field is a non-null productKey string.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class GetByProductKeyReq(
    val productKey: String,
)
