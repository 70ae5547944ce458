package com.ixleto.iot.appsdk.libthing.callback

/**
 * The device events a panel hands on, named as the NotificationType entries they come from.
 */
enum class SubscribeEventTypeEnum {
    DEVICE_STATUS,
    DEVICE_THING_PROPERTIES_CHANGE,
    DEVICE_THING_EVENTS_NOTIFY,
    DEVICE_UNBIND,
    DEV_TRANS_MSG,
}
