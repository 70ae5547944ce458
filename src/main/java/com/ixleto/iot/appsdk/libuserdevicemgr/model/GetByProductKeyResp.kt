/*
 * Immutable product metadata record: Long gmtCreate and gmtModified, creator and modifier, Int
 * productId, tenantId and categoryId, and string-typed format, network, node, connection and
 * status fields.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class GetByProductKeyResp(
    val accessMethod: String,
    val gmtModified: Long,
    val modifier: String,
    val productKey: String,
    val creator: String,
    val productId: Int,
    val dataFormat: String,
    val netType: String,
    val nodeType: String,
    val gmtCreate: Long,
    val name: String,
    val tenantId: Int,
    val connectMode: String,
    val categoryId: Int,
    val status: String,
)
