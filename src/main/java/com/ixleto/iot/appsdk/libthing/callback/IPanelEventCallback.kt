package com.ixleto.iot.appsdk.libthing.callback

/**
 * A device event that a subscribed panel receives.
 */
interface IPanelEventCallback {
    fun onNotify(iotId: String, eventType: SubscribeEventTypeEnum, data: Any?)
}
