/*
 * Pairs each signaling method name with the command id of the frame that sends it: 1001 for
 * requests and 1002 for notifications.
 */
package com.ixleto.iot.appsdk.libsignaling.enums

/**
 * 信令指令定义: method 为信令 JSON 中的方法名 (服务调用为 method + 功能点 identifier), reqCmdId 为发送帧的指令号
 * (请求 1001, 通知 1002); 应答帧的指令号为 reqCmdId + 1000.
 */
enum class SignalingCmdDef(val method: String, val reqCmdId: Int) {
    THING_MEDIA_GET("thing.media.get", 1001),
    /**
     * Only a prefix: invokeThingService appends the service identifier, so "thing.service." +
     * "StartVod" gives "thing.service.StartVod", which is also the method part of the response
     * key.
     */
    THING_SERVICE_INVOKE("thing.service.", 1001),
    THING_GET_SUB_DEVICE_LIST("thing.subdevice.list.get", 1001),
    THING_TOPIC_REGISTER("thing.topic.register", 1001),
    THING_TOPIC_UNREGISTER("thing.topic.unregister", 1001),
    THING_PROPERTY_CHANGE("thing.property.change", 1002),
    THING_EVENT_BATCH_NOTIFY("thing.event.batch.notify", 1002),
    THING_STATUS_NOTIFY("thing.status.notify", 1002),
    THING_DELETE_NOTIFY("thing.delete.notify", 1002),
    CLIENT_ACCOUNT_LOGOUT("client.account.logout", 1002),
    CLIENT_TRANSFER_NOTIFY("client.transfer.notify", 1002),
    CLIENT_BIND_TOKEN_NOTIFY("client.bind.token.notify", 1002),
    DEVICE_BIND_RESULT_NOTIFY("device.bind.result.notify", 1002)
}
