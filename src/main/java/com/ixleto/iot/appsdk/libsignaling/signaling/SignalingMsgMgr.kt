/*
 * Acts as a process-wide event bus for incoming signaling messages. Producers call notifyMessage,
 * which emits the request parameters and then the message under one fixed event name. Callbacks
 * added through addMessageListener receive both values in that order.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libsignaling.model.SignallingDeviceReqParams
import rtcx.im.sdk.Message

object SignalingMsgMgr : EventEmitter() {
    /**
     * Every message goes out under this single event name, so each listener receives all signaling
     * messages.
     */
    private const val EVENT_MESSAGE_NOTIFY = "SignalingMsgMgr"

    /**
     * 通知外界接收到信令消息
     */
    fun notifyMessage(deviceReqParams: SignallingDeviceReqParams, message: Message) {
        this.emit(EVENT_MESSAGE_NOTIFY, deviceReqParams, message)
    }

    /**
     * 注册对外监听接收到信令消息
     */
    fun addMessageListener(listener: EventEmitter.EventCallback) {
        this.on(EVENT_MESSAGE_NOTIFY, listener)
    }

    /**
     * 删除对外监听接收到信令消息
     */
    fun removeMessageListener(listener: EventEmitter.EventCallback) {
        // Pass the same callback instance that was registered.
        this.off(EVENT_MESSAGE_NOTIFY, listener)
    }

    /**
     * 移除所有监听信令消息
     */
    fun clear() {
        this.off()
    }
}
