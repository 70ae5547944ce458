/*
 * Lists the five kinds of device notification that callers can tell apart.
 */
package com.ixleto.iot.appsdk.libsignaling

/**
 * 设备通知类型
 */
enum class NotificationType {
    DEVICE_STATUS,
    DEVICE_THING_EVENTS_NOTIFY,
    DEVICE_THING_PROPERTIES_CHANGE,
    DEVICE_UNBIND,
    DEV_TRANS_MSG
}
