/*
 * Response holding the list of product entries; it is not itself Serializable, unlike its items.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class BindProductConfigRsp(
    val products: List<BindProductConfigItem>,
)
