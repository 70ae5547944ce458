package com.ixleto.iot.appsdk.libplayback.enums

/**
 * Kinds of cloud events, by the eventType number the cloud reports.
 */
enum class EventType(val type: Int) {
    UNKNOWN(-1)
}
