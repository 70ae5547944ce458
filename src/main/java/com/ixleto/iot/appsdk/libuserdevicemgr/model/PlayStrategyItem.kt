/*
 * Describes one play strategy entry: a required type plus optional numeric settings that default
 * to null.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class PlayStrategyItem(
    val type: String,
    val preTryTime: Int? = null,
    val timeout: Int? = null,
    val switchTime: Int? = null,
    val retries: Int? = null,
    val rtt: Int? = null,
    var delayTime: Int? = 0,
) : Cloneable {
    public override fun clone(): Any = super.clone()
}
