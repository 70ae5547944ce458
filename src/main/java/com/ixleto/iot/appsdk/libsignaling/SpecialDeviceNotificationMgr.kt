/*
 * Queries a device's status and routes device notifications to subscribers. startObserve registers
 * one handler for THING_STATUS_NOTIFY on SpecialSignalingDeviceMgr. Each notification becomes a
 * SpecialNotificationMessage, which emitEvent fires on the shared emitter under a key built from
 * the notification type and iotId. subscribe and unsubscribe build the same key, so a callback
 * hears only the device and type it named. Nothing arrives until startObserve has run.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallbackWrapper
import com.ixleto.iot.appsdk.libapiclient.utils.SpecialGatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.model.SampleDeviceInfo
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.model.SignallingDeviceReqParams
import com.ixleto.iot.appsdk.libsignaling.signaling.SpecialSignalingDeviceMgr
import kotlin.jvm.JvmStatic

/**
 * 1. 查询设备的当前状态
 * 2. 订阅设备的通知消息
 */
object SpecialDeviceNotificationMgr {
    private val tag = SpecialDeviceNotificationMgr::class.java.simpleName // 类内变量
    /**
     * One emitter holds every subscription, with keys such as DEVICE_STATUS_abc for type
     * DEVICE_STATUS and iotId abc.
     */
    private val emitter = EventEmitter(EventEmitter.EmitInThreadModeEnum.OriginThread)

    /**
     * 查询设备的当前状态
     */
    @JvmStatic
    fun getDeviceStatus(iotId: String, callback: IoTCallback){

        val _callback = IoTCallbackWrapper(callback)

        val params = mapOf("iotId" to iotId)

        SpecialGatewayAPIUtil.authRequest("/client/thing/status/get", params, _callback, null)

    }


    /**
     * 设备通知消息监听
     */
    @JvmStatic
    fun subscribe(deviceInfo: SampleDeviceInfo, notificationType: SpecialNotificationType, callback: SpecialMessageNotificationCallback){
        val key = "${notificationType.name}_${deviceInfo.iotId}"
        // The has check stops the same callback being added twice under one key, so a repeated
        // subscribe causes no duplicate deliveries.
        if (!emitter.has(key, callback))emitter.on(key, callback)
    }
    /**
     * 设备唯度消息取消监听
     */
    @JvmStatic
    fun unsubscribe(deviceInfo: SampleDeviceInfo, notificationType: SpecialNotificationType, callback: SpecialMessageNotificationCallback){
        val key = "${notificationType.name}_${deviceInfo.iotId}"
        emitter.off(key, callback)
    }

    fun emitEvent(deviceInfo: SampleDeviceInfo, notificationType: SpecialNotificationType, message: SpecialNotificationMessage){
        val key = "${notificationType.name}_${deviceInfo.iotId}"
        emitter.emit(key, message)
    }

    /**
     * 设备通知消息监听
     */
    fun startObserve() {
        val type = SignalingCmdDef.THING_STATUS_NOTIFY
        // Registration is skipped when a handler for this method already exists, so a second
        // startObserve call adds no duplicate handler.
        if (!SpecialSignalingDeviceMgr.has(type.method)) {
            SpecialSignalingDeviceMgr.on(type.method) { args ->
                (args[0] as SignallingDeviceReqParams).also { notificationData ->

                    val json = JsonUtils.parseJson(JsonUtils.toJsonString(notificationData.params))

                    IoTLogger.d(tag, "$type $json")

                    json?.also {

                        val didStr = it.getString("iotId")

                        var pk = it.getString("productKey")
                        // Fields inside params win. The notification's own productKey and
                        // deviceName are fallbacks, and an empty string is used if both are null.
                        pk = pk ?: (notificationData.productKey ?: "")

                        var dn = it.getString("deviceName")
                        // 为null, 尝试使用公共属性
                        dn = dn ?: notificationData.deviceName

                        // A non-empty iotId selects the three-argument constructor; otherwise the
                        // device is given by product key and device name alone.
                        val deviceInfo = if (!didStr.isNullOrEmpty()) SampleDeviceInfo(didStr, pk, dn ?: "") else SampleDeviceInfo(pk, dn ?: "")

                        val mid = notificationData.id

                        // Every message built here is DEVICE_STATUS with a null lensId.
                        val type = SpecialNotificationType.DEVICE_STATUS
                        val message = SpecialNotificationMessage(mid, type, didStr, it, null)
                        emitEvent(deviceInfo, type, message)
                    }



                }
            }
        }

    }
}
