/*
 * Address of one service as domain and protocol, either of which may be null.
 */
package com.ixleto.iot.appsdk.libsignaling.model

data class RegionAddress(val domain: String?, val protocol: String?)
