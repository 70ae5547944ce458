/*
 * Response holding a map from string keys to thumb strings.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class ProductThumbsRsp(
    val thumbs: Map<String, String>,
)
