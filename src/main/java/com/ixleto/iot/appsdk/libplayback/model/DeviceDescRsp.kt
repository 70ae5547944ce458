package com.ixleto.iot.appsdk.libplayback.model

/**
 * Description of a device's events or messages: the begin time (ms) of the newest one, 0 when it
 * has none.
 */
data class DeviceDescRsp(
    val latestTime: Long
)
