/*
 * Wraps one Paho asynchronous MQTT client, so that connecting, publishing, subscribing,
 * unsubscribing and disconnecting all go through a single object. Every method hands straight on
 * to the inner client and returns its token. Completion is therefore known from the
 * IMqttActionListener or the token, not from the call returning. Set the MqttCallback with
 * setCallback before connect, so it is in place when the first message or connection loss arrives.
 */
package com.ixleto.iot.appsdk.mqtt.service

import android.content.Context
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

/**
 * One connection to the broker at [serverURI] under [clientId]. Each call is handed on to Paho's
 * [MqttAsyncClient] in this process, with in-memory persistence; listeners and the callback run on
 * Paho's threads.
 */
class MqttAndroidClient(
    @Suppress("UNUSED_PARAMETER") context: Context,
    serverURI: String,
    clientId: String
) {
    /**
     * Messages in flight are kept only in memory, so QoS 1 and 2 deliveries that have not
     * completed are lost if the process ends.
     */
    private val client = MqttAsyncClient(serverURI, clientId, MemoryPersistence())

    val isConnected: Boolean
        get() = client.isConnected

    fun setCallback(callback: MqttCallback?) {
        client.setCallback(callback)
    }

    /**
     * Returns at once. The connection is up only when the listener's onSuccess runs, and
     * userContext comes back on the token passed to it.
     */
    fun connect(options: MqttConnectOptions, userContext: Any?, callback: IMqttActionListener): IMqttToken =
        client.connect(options, userContext, callback)

    fun publish(
        topic: String,
        message: MqttMessage,
        userContext: Any?,
        callback: IMqttActionListener
    ): IMqttDeliveryToken = client.publish(topic, message, userContext, callback)

    /**
     * The subscription is in effect only after the listener reports success, and messages then
     * reach the callback set through setCallback.
     */
    fun subscribe(topic: String, qos: Int, userContext: Any?, callback: IMqttActionListener): IMqttToken =
        client.subscribe(topic, qos, userContext, callback)

    fun unsubscribe(topic: String, userContext: Any?, callback: IMqttActionListener): IMqttToken =
        client.unsubscribe(topic, userContext, callback)

    /**
     * Has no listener; wait on the returned token to know when the connection is closed.
     */
    fun disconnect(): IMqttToken = client.disconnect()

    fun disconnect(userContext: Any?, callback: IMqttActionListener): IMqttToken =
        client.disconnect(userContext, callback)
}
