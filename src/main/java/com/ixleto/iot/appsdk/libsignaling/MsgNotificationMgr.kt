/*
 * Turns device signaling messages into app-level notifications. startObserve registers handlers on
 * SignalingDeviceMgr for property changes, batched thing events, status, deletion and the
 * devTransMsg service invoke. Each handler converts the incoming SignallingDeviceReqParams into a
 * NotificationMessage and emits it on a private EventEmitter keyed by the NotificationType name.
 * subscribe and the unsubscribe variants manage app callbacks on that emitter. Callbacks can be
 * added at any time, but they receive nothing until startObserve or observeDevTransMsg has
 * registered the signaling handlers.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.enums.ThingInvokeServiceType
import com.ixleto.iot.appsdk.libsignaling.model.SignallingDeviceReqParams
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr
import kotlin.jvm.JvmStatic

object MsgNotificationMgr {
    private val logTag = "MsgNotificationMgr"
    /**
     * One emitter serves every notification type, and the event names on it are NotificationType
     * names.
     */
    private val eventEmitter = EventEmitter(EventEmitter.EmitInThreadModeEnum.OriginThread);

    /**
     * Adds the callback only if this exact name and callback pair is absent, so subscribing the
     * same callback twice still gives one delivery per event.
     */
    @JvmStatic
    fun subscribe(notificationType: NotificationType, callback: MessageNotificationCallback) {
        val name = notificationType.name
        if (!this.eventEmitter.has(name, callback)) {
            IoTLogger.i(logTag, "subscribe ${name} ${notificationType} ${callback}")
            this.eventEmitter.on(name, callback)
        }
    }

    /**
     * Calls off with no arguments on this object's emitter only; the SignalingDeviceMgr handlers
     * set up by startObserve stay registered.
     */
    @JvmStatic
    fun unsubscribeAll() {
        eventEmitter.off()
    }

    /**
     * Removes every callback for the type, and does nothing, logging included, when the name is
     * not registered.
     */
    @JvmStatic
    fun unsubscribe(notificationType: NotificationType) {
        val name = notificationType.name
        if (this.eventEmitter.has(name)) {
            IoTLogger.i(logTag, "unsubscribe $notificationType")
            this.eventEmitter.off(name)
        }
    }

    /**
     * Removes only this callback, so other callbacks for the same type keep receiving messages.
     */
    @JvmStatic
    fun unsubscribe(notificationType: NotificationType, callback: MessageNotificationCallback) {
        val name = notificationType.name
        if (this.eventEmitter.has(name, callback)) {
            IoTLogger.i(logTag, "unsubscribe $notificationType $callback")
            this.eventEmitter.off(name, callback)
        }
    }

    fun contain(notificationType: NotificationType): Boolean {
        return this.eventEmitter.has(notificationType.name)
    }

    /**
     * The signaling handlers below call this, and so can outside callers, whose message reaches
     * that type's subscribers the same way.
     */
    fun emitEvent(type: NotificationType, message: NotificationMessage) {
        this.eventEmitter.emit(type.name, message)
    }

    /**
     * Each registration is skipped when SignalingDeviceMgr already has a handler under that
     * method, so repeated calls add no duplicates, and a handler registered elsewhere under the
     * same method keeps this one out.
     */
    fun startObserve() {
        val cmdDef = SignalingCmdDef.THING_PROPERTY_CHANGE
        if (!SignalingDeviceMgr.has(cmdDef.method)) {
            SignalingDeviceMgr.on(cmdDef.method, object : EventEmitter.EventCallback {
                override fun onEvent(vararg args: Any?) {
                    // The first argument must be a SignallingDeviceReqParams; any other value
                    // makes this cast throw inside the callback.
                    val params = args[0] as SignallingDeviceReqParams
                    // Round-trips params.params through a JSON string to get a mutable JSONObject;
                    // a null parse drops the event after logging.
                    val jsonParams = JsonUtils.parseJson(JsonUtils.toJsonString(params.params))
                    IoTLogger.d(logTag, "$cmdDef $jsonParams")
                    if (jsonParams != null) {
                        val iotId = jsonParams.getString("iotId")
                        // iotId moves out of data into its own field, e.g. params {iotId: "x", a:
                        // 1} give iotId "x" and data {a: 1}.
                        jsonParams.remove("iotId")
                        val type = NotificationType.DEVICE_THING_PROPERTIES_CHANGE
                        // Only property changes and batched events pass lensId; the other handlers
                        // pass null.
                        val message = NotificationMessage(
                            id = params.id,
                            type = type,
                            iotId = iotId,
                            data = jsonParams,
                            params.lensId
                        )
                        this@MsgNotificationMgr.emitEvent(type, message)
                    }
                }
            })
        }

        val thingEvents = SignalingCmdDef.THING_EVENT_BATCH_NOTIFY
        if (!SignalingDeviceMgr.has(thingEvents.method)) {
            SignalingDeviceMgr.on(thingEvents.method, object : EventEmitter.EventCallback {
                override fun onEvent(vararg args: Any?) {
                    val params = args[0] as SignallingDeviceReqParams
                    val jsonParams = JsonUtils.parseJson(JsonUtils.toJsonString(params.params))
                    IoTLogger.d(logTag, "observeThingEvents $thingEvents $jsonParams")
                    if (jsonParams != null) {
                        val iotId = jsonParams.getString("iotId")
                        jsonParams.remove("iotId")
                        val type = NotificationType.DEVICE_THING_EVENTS_NOTIFY
                        val message = NotificationMessage(
                            id = params.id, type = type, iotId = iotId,
                            data = jsonParams, lensId = params.lensId
                        )
                        // Only thing events and devTransMsg fill these mutable fields after
                        // construction.
                        message.productKey = params.productKey
                        message.deviceName = params.deviceName
                        this@MsgNotificationMgr.emitEvent(type, message)
                    }
                }
            })
        }

        val statusNotify = SignalingCmdDef.THING_STATUS_NOTIFY
        if (!SignalingDeviceMgr.has(statusNotify.method)) {
            SignalingDeviceMgr.on(statusNotify.method, object : EventEmitter.EventCallback {
                override fun onEvent(vararg args: Any?) {
                    val params = args[0] as SignallingDeviceReqParams
                    val jsonParams = JsonUtils.parseJson(JsonUtils.toJsonString(params.params))
                    IoTLogger.d(logTag, "$statusNotify $jsonParams")
                    if (jsonParams != null) {
                        // Unlike the other handlers, iotId is left in data, so status subscribers
                        // find it both in the iotId field and in data.
                        val iotId = jsonParams.getString("iotId")
                        val type = NotificationType.DEVICE_STATUS
                        val message = NotificationMessage(
                            id = params.id,
                            type = type,
                            iotId = iotId,
                            data = jsonParams,
                            null
                        )
                        this@MsgNotificationMgr.emitEvent(type, message)
                    }
                }
            })
        }

        val unbind = SignalingCmdDef.THING_DELETE_NOTIFY
        if (!SignalingDeviceMgr.has(unbind.method)) {
            SignalingDeviceMgr.on(unbind.method, object : EventEmitter.EventCallback {
                override fun onEvent(vararg args: Any?) {
                    val params = args[0] as SignallingDeviceReqParams
                    val jsonParams = JsonUtils.parseJson(JsonUtils.toJsonString(params.params))
                    IoTLogger.d(logTag, "$unbind $jsonParams")
                    if (jsonParams != null) {
                        val iotId = jsonParams.getString("iotId")
                        jsonParams.remove("iotId")
                        val type = NotificationType.DEVICE_UNBIND
                        val message = NotificationMessage(
                            id = params.id,
                            type = type,
                            iotId = iotId,
                            data = jsonParams,
                            null
                        )
                        this@MsgNotificationMgr.emitEvent(type, message)
                    }
                }
            })
        }

        observeDevTransMsg()
    }

    fun observeDevTransMsg() {
        // The key is one string, the service-invoke method with devTransMsg appended, and it is
        // both checked and registered in that form.
        val cmdDef =
            SignalingCmdDef.THING_SERVICE_INVOKE.method + ThingInvokeServiceType.devTransMsg
        if (SignalingDeviceMgr.has(cmdDef)) {
            return
        }
        SignalingDeviceMgr.on(cmdDef, object : EventEmitter.EventCallback {
            override fun onEvent(vararg args: Any?) {
                val params = args[0] as SignallingDeviceReqParams
                val jsonParams = JsonUtils.parseJson(JsonUtils.toJsonString(params.params))
                IoTLogger.d(logTag, "$cmdDef $jsonParams")
                if (jsonParams != null) {
                    val type = NotificationType.DEV_TRANS_MSG
                    // data is the whole parsed params with no iotId taken out, so productKey and
                    // deviceName are the only device identifiers set.
                    val message = NotificationMessage(
                        id = params.id, type = type, iotId = null,
                        data = jsonParams, lensId = null
                    )
                    message.productKey = params.productKey
                    message.deviceName = params.deviceName
                    this@MsgNotificationMgr.emitEvent(type, message)
                }
            }
        })

    }

}
