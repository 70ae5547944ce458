package com.ixleto.iot.appsdk.mqtt.model

/**
 * @param topic mqtt topic
 * @param msg 消息内容
 * @param qos  qos 0, 1, 2
 * @param retained 服务端是否保留消息。取值：false (默认值)：不保留true：保留
 */
data class MqttPublishReq(
    val topic: String,
    val msg: String,
    val qos: Int,
    val retained: Boolean
) {
    /**
     * Defaults to QoS 0, with the message not retained.
     */
    constructor(topic: String, msg: String) : this(topic, msg, 0, false)
}
