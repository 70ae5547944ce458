/*
 * Holds nullable lists of strategy items and pre-connect strings; clone shares both lists with the
 * copy.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class PlayStrategy(
    val strategies: List<PlayStrategyItem>?,
    val preConnect: List<String>?
) : Cloneable {
    val version = "1.0"

    public override fun clone(): Any = super.clone()
}
