/*
 * Request with a device id and service names; origin is declared in the body, so equals, hashCode
 * and toString ignore it.
 */
package com.ixleto.iot.appsdk.libsignaling.model

data class RegionCurrentReq(val iotId: String, val serviceNameList: List<String>) {
    var origin: String? = null
}
