/*
 * Identifies a device and a time span, where only beginTime cannot be reassigned.
 */
package com.ixleto.iot.appsdk.libplayback.model

class RecordDeleteReq (
        var iotId: String,
        val beginTime: Long,
        var endTime: Long,
)
