/*
 * Serializable signaling endpoint; port defaults to 80 when omitted but may be null.
 */
package com.ixleto.iot.appsdk.libsignaling.model

import java.io.Serializable

data class SignalAddressInfo(val proto: String, val ip: String, val port: Int? = 80) : Serializable
