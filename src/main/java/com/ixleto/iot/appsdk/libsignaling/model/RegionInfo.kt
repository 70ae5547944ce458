/*
 * Serializable region record that maps service names to addresses, with getters for the "gateway"
 * and "mqtt" entries.
 */
package com.ixleto.iot.appsdk.libsignaling.model

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import java.io.Serializable

open class RegionInfo(
    open val region: String,
    open val serviceAddresses: Map<String, RegionAddress>?
) : Serializable {

    /**
     * Recomputed on every read. apply returns the looked-up value unchanged and only logs an error
     * when the map or its "gateway" entry is missing.
     */
    val gatewayHost: RegionAddress? get() {
        return serviceAddresses?.get("gateway").apply {
            if (this == null) {
                IoTLogger.e(
                    "RegionInfo",
                    "getGatewayHost failed"
                )
            }
        }
    }

    val mqttHost: RegionAddress? get() {
        return serviceAddresses?.get("mqtt").apply {
            if (this == null) {
                IoTLogger.e(
                    "RegionInfo",
                    "getMqttHost failed"
                )
            }
        }
    }
}
