/*
 * Routes logout and transfer notifications from the user signaling channel to app callbacks, keyed
 * by notification type. startObserve registers one listener per command on SignalingUserChannel
 * and skips any method the channel already has. Each listener turns the request params into JSON
 * and logs them. When that JSON is non-null, it wraps the result in a UserNotificationMessage and
 * emits it under the type's name on the shared emitter. Callbacks register with subscribe and
 * unsubscribe, so channel messages reach them only after startObserve has added its listeners.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.model.SignallingDeviceReqParams
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingUserChannel

import kotlin.jvm.JvmStatic

/**
 * 用户消息通知管理器
 * Unified user message notification Manager
 */
object UserMsgNotificationMgr {

    private val logTag: String = UserMsgNotificationMgr::class.java.simpleName

    /**
     * Single emitter shared by every subscribe, unsubscribe and emit call; event names are enum
     * constant names, so a callback on USER_LOGOUT sees only events emitted under USER_LOGOUT.
     */
    private val eventEmitter = EventEmitter(EventEmitter.EmitInThreadModeEnum.OriginThread)

    @JvmStatic
    fun unsubscribe(notificationType: UserNotificationType) {
        eventEmitter.off(notificationType.name)
    }

    @JvmStatic
    fun unsubscribe(notificationType: UserNotificationType,callback: UserMessageNotificationCallback) {
        eventEmitter.off(notificationType.name,callback)
    }

    @JvmStatic
    fun subscribe(notificationType: UserNotificationType,callback: UserMessageNotificationCallback) {
        val eventName=notificationType.name
        // A repeated subscribe with the same callback and type returns here, so one callback is
        // not registered twice for one type.
        if(eventEmitter.has(eventName,callback)) return
        eventEmitter.on(eventName,callback)
    }

    @JvmStatic
    fun unsubscribeAll() {
        eventEmitter.off()
    }

    fun contain(notificationType: UserNotificationType): Boolean {
        return eventEmitter.has(notificationType.name)
    }

    fun emitEvent(type: UserNotificationType, message: UserNotificationMessage) {
        eventEmitter.emit(type.name,message)
    }


    fun startObserve() {
        val definition = SignalingCmdDef.CLIENT_ACCOUNT_LOGOUT
        // Registers on the user channel only when it has no entry for this method yet.
        if (!SignalingUserChannel.has(definition.method)) {
            val type= UserNotificationType.USER_LOGOUT
            SignalingUserChannel.on(definition.method, object : EventEmitter.EventCallback {
                override fun onEvent(vararg args: Any?) {
                    val reqParams: SignallingDeviceReqParams = args[0] as SignallingDeviceReqParams
                    // Round-trips the params through a JSON string to get a JSONObject whatever
                    // their runtime type; a null result drops the notification.
                    val data: JSONObject? = JsonUtils.parseJson(JsonUtils.toJsonString(reqParams.params))
                    IoTLogger.d(logTag, "observeUserLogout $definition $data")
                    if(data != null){
                        // The parsed data only gates the emit; the logout message itself carries
                        // null data.
                        val message=UserNotificationMessage(reqParams.id,type,null)
                        emitEvent(type,message)
                    }
                }
            })
        }
        val transferDefinition = SignalingCmdDef.CLIENT_TRANSFER_NOTIFY
        if (!SignalingUserChannel.has(transferDefinition.method)) {
            val type= UserNotificationType.TRANSFER_NOTIFY
            SignalingUserChannel.on(transferDefinition.method, object : EventEmitter.EventCallback {
                override fun onEvent(vararg args: Any?) {
                    val reqParams: SignallingDeviceReqParams = args[0] as SignallingDeviceReqParams
                    val data: JSONObject? = JsonUtils.parseJson(JsonUtils.toJsonString(reqParams.params))
                    IoTLogger.d(logTag, "observeUserTransferNotify $transferDefinition $data")
                    if(data != null){
                        // Unlike logout, the transfer message carries the parsed JSON as its data.
                        val message=UserNotificationMessage(reqParams.id,type,data)
                        emitEvent(type,message)
                    }
                }
            })
        }
    }


}
