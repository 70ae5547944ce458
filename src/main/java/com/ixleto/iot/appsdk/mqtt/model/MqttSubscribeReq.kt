package com.ixleto.iot.appsdk.mqtt.model

/**
 *
 * @param topic 必须是一个有效的Topic。
 * @param qos 指定客户端对应指定Topic订阅消息的QoS，
 * 取值：0：最多发送一次。1：至少发送一次。
 */
data class MqttSubscribeReq(
    val topic: String,
    val qos: Int = 0
)
