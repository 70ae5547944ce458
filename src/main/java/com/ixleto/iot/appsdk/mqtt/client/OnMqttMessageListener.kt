/*
 * Callback that receives a routed message's topic and text payload.
 */
package com.ixleto.iot.appsdk.mqtt.client

interface OnMqttMessageListener {
    fun onMessageArrived(topic: String, message: String)
}
