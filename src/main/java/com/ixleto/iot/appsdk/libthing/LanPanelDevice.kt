/*
 * Adapts a device reached over the LAN link to the panel-device interface. One emitter in the
 * companion object receives transparent device messages forwarded from LanLinkSignalingDeviceMgr.
 * Each instance listens on that emitter from construction until destroy, keeps only messages for
 * its own device, and passes them to the callbacks added through subscribeEvent. Service calls go
 * straight to LanLinkSignalingDeviceMgr.invokeThingService. Property lookups read a TSL object
 * that init takes from the device info, so getPropertyValue and supportProperty find nothing until
 * init has run.
 */
package com.ixleto.iot.appsdk.libthing

import android.content.Context
import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponseImpl
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libsignaling.NotificationMessage
import com.ixleto.iot.appsdk.libsignaling.NotificationType
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.enums.ThingInvokeServiceType
import com.ixleto.iot.appsdk.libsignaling.model.SignallingDeviceReqParams
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp
import com.ixleto.iot.appsdk.libsignaling.signaling.LanLinkSignalingDeviceMgr
import com.ixleto.iot.appsdk.libthing.callback.IPanelCallback
import com.ixleto.iot.appsdk.libthing.callback.IPanelEventCallback
import com.ixleto.iot.appsdk.libthing.callback.PanelCallbackWrapper
import com.ixleto.iot.appsdk.libthing.callback.PanelEventCallback
import com.ixleto.iot.appsdk.libthing.callback.SubscribeEventTypeEnum
import com.ixleto.iot.appsdk.libthing.enums.ThingAbilityEnum
import com.ixleto.iot.appsdk.libthing.model.ThingPropertyValue
import com.ixleto.iot.appsdk.libthing.model.ThingTSLProperty
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class LanPanelDevice(private val mDeviceInfo: DeviceInfo) : IPanelDevice,
    EventEmitter.EventCallback {
    /**
     * Holds the wrapped subscribers. Every read and write synchronizes on the list itself, in
     * onEvent, subscribeEvent and unsubscribeEvent.
     */
    private val callbacks: ArrayList<PanelEventCallback> = ArrayList()
    override var isInvalidated = false
    /**
     * Set by init from the device's "__tslProperty__" entry. It stays null when that entry is
     * missing or is not a JSONObject.
     */
    private var tslProperty: JSONObject? = null

    init {
        // The shared static emitter keeps a reference to this instance, so the instance stays
        // reachable until destroy removes the registration.
        emitter.on("DEV_TRANS_MSG", this)
    }

    override fun destroy() {
        // Only marks the instance and detaches it from the emitter; the subscriber list is left as
        // it is.
        isInvalidated = true
        emitter.off("DEV_TRANS_MSG", this)
    }

    protected fun finalize() {
        destroy()
    }

    override fun getLastEvent(panelCallback: IPanelCallback) {}

    override fun getProperties(panelCallback: IPanelCallback?, noCache: Boolean) {}

    override fun getPropertyValue(identifier: String): ThingPropertyValue? {
        // The LAN TSL holds plain values, not the cloud's arrays of ThingPropertyValue.
        return tslProperty?.getString(identifier)?.let { ThingPropertyValue(it, null, null) }
    }

    override fun getPropertyValueUnit(identifier: String): ThingPropertyValue? {
        // The unit is taken from dataType.specs only when specs is a JSONObject with a non-empty
        // "unit". Any exception is logged and the value is returned without a unit. This class's
        // getThingTSLProperty returns null, so here the value from getPropertyValue comes back
        // unchanged.
        val propertyValue = getPropertyValue(identifier)
        val property = getThingTSLProperty(identifier)
        if (property != null && propertyValue != null) {
            try {
                val dataTypeSpecs = property.dataType.specs
                val unit = if (dataTypeSpecs is JSONObject) {
                    dataTypeSpecs.getString("unit")
                } else {
                    null
                }
                if (!TextUtils.isEmpty(unit)) {
                    propertyValue.unit = unit
                }
            } catch (e: Throwable) {
                IoTLogger.e(TAG, "getPropertyValueUnit property=$property", e)
            }
        }
        return propertyValue
    }

    override fun getStatus(panelCallback: IPanelCallback) {
        // Builds a synthetic 200 response from the cached device-info status and the current time
        // instead of querying the device. The callback runs on an IO coroutine, not on the
        // caller's thread.
        GlobalScope.launch(Dispatchers.IO) {
            val response = IoTResponseImpl()
            response.code = 200
            response.data = mapOf(
                "status" to mDeviceInfo.status,
                "time" to System.currentTimeMillis()
            )
            panelCallback.onComplete(true, JsonUtils.toJsonString(response))
        }
    }

    override fun getThingTSLProperty(identifier: String): ThingTSLProperty? {
        return null
    }

    override fun getTslByCache(panelCallback: IPanelCallback?) {}

    override fun init(context: Context?, panelCallback: IPanelCallback) {
        // subscribeSignaling returns early if the LAN event is already registered, so calling it
        // on every init is harmless.
        subscribeSignaling()
        tslProperty = mDeviceInfo.thingProperties["__tslProperty__"] as? JSONObject
        // Completion is posted to IO, so the caller is never called back synchronously from init.
        GlobalScope.launch(Dispatchers.IO) {
            panelCallback.onComplete(true, null)
        }
    }

    override fun invokeService(
        lensId: Int,
        identifier: String,
        args: Map<String, Any>?,
        panelCallback: IPanelCallback?,
        timeout: Int?
    ) {
        // A null args is replaced by an empty map, so the LAN call always receives a map.
        val argsOfLanLinkInvokeService = args ?: mutableMapOf()
        val callback = PanelCallbackWrapper(panelCallback)
        // Success and error both report through the same wrapper. An exception thrown
        // synchronously by invokeThingService is logged and reported as a failure wrapping that
        // exception.
        try {
            LanLinkSignalingDeviceMgr.invokeThingService(
                mDeviceInfo.productKey,
                mDeviceInfo.deviceName,
                lensId,
                identifier,
                argsOfLanLinkInvokeService,
                object : OnResultListener<SignallingRsp> {
                    override fun onResult(result: SignallingRsp) {
                        callback.onComplete(true, result)
                    }

                    override fun onError(error: IoTSDKError) {
                        callback.onComplete(false, error)
                    }
                },
                timeout
            )
        } catch (e: Exception) {
            IoTLogger.e(TAG, "invokeService error", e)
            callback.onComplete(false, IoTSDKError(e))
        }
    }

    override fun onEvent(vararg args: Any) {
        // Anything other than a NotificationMessage is ignored. A message matches when both
        // productKey and deviceName equal this device's values, or when iotId matches.
        val event = args[0] as? NotificationMessage ?: return
        val isEventEqual =
            (event.productKey == mDeviceInfo.productKey && event.deviceName == mDeviceInfo.deviceName) || event.iotId == mDeviceInfo.iotId
        if (!isEventEqual) return
        // The lock is held only while coroutines are launched. Each subscriber is notified in its
        // own GlobalScope coroutine, so delivery order across subscribers is not guaranteed.
        synchronized(this.callbacks) {
            this.callbacks.forEach {
                GlobalScope.launch {
                    try {
                        // valueOf throws IllegalArgumentException if the notification type has no
                        // SubscribeEventTypeEnum constant of the same name. That error is caught
                        // and logged along with any error from the subscriber.
                        it.onNotify(
                            mDeviceInfo.iotId,
                            SubscribeEventTypeEnum.valueOf(event.type.name),
                            event.data
                        )
                    } catch (error: Throwable) {
                        IoTLogger.e(TAG, "onMessage trigger onNotify error", error)
                    }
                }
            }
        }
    }

    override fun setProperties(
        thingProperty: ThingTSLProperty,
        value: Any,
        panelCallback: IPanelCallback
    ) {}

    override fun setProperties(
        lensId: Int?,
        items: Map<String, Any?>,
        panelCallback: IPanelCallback
    ) {}

    override fun setPropertiesTimeout(timeout: Long) {}

    override fun subscribeEvent(panelEventCallback: IPanelEventCallback) {
        // Also registers the LAN forwarder, so events flow even if init was never called.
        subscribeSignaling()
        synchronized(this.callbacks) {
            // Adding the same callback twice creates two wrappers and it will be notified twice.
            // unsubscribeEvent removes only the first match per call.
            this.callbacks.add(PanelEventCallback(panelEventCallback))
        }
    }

    override fun supportAbility(thingAbilityEnum: ThingAbilityEnum): Boolean {
        return mDeviceInfo.isSupportSDKAbility(thingAbilityEnum.ability)
    }

    override fun supportProperty(identifier: String): Boolean {
        // True only when the TSL has been loaded and contains the key.
        return tslProperty?.containsKey(identifier) == true
    }

    override fun supportService(identifier: String): Boolean {
        // Accepts every identifier; unknown services fail only when invokeService runs.
        return true
    }

    override fun unsubscribeEvent(panelEventCallback: IPanelEventCallback) {
        synchronized(this.callbacks) {
            val callback = this.callbacks.find { item -> item.callback == panelEventCallback }
            if (callback != null) {
                this.callbacks.remove(callback)
            }
        }
    }

    companion object {
        const val TAG = "LanPanelDevice"
        /**
         * One emitter is shared by all instances. A single LAN subscription feeds every
         * LanPanelDevice, and each one filters the messages by device identity.
         */
        private val emitter: EventEmitter = EventEmitter()

        // Forwards LAN transparent device messages to the local emitter, registered only once
        private fun subscribeSignaling() {
            val event = SignalingCmdDef.THING_SERVICE_INVOKE.method + ThingInvokeServiceType.devTransMsg
            // The check is made against the manager, so any listener already registered for this
            // event name also stops this one from being added.
            if (LanLinkSignalingDeviceMgr.has(event)) return
            LanLinkSignalingDeviceMgr.on(event, object : EventEmitter.EventCallback {
                override fun onEvent(vararg args: Any) {
                    // An unchecked cast: it throws ClassCastException if the first argument is not
                    // a SignallingDeviceReqParams.
                    val params = args[0] as SignallingDeviceReqParams
                    // Round-trips params through a JSON string to get a parsed JSON object. A null
                    // parse result drops the message.
                    val message = JsonUtils.parseJson(JsonUtils.toJsonString(params.params))
                    IoTLogger.v(TAG, "subscribe $event $message")
                    if (message != null) {
                        val notificationMessage = NotificationMessage(
                            params.id,
                            NotificationType.DEV_TRANS_MSG,
                            null,
                            message,
                            null
                        ).apply {
                            // Copies the device identity so that onEvent's productKey and
                            // deviceName match can succeed.
                            productKey = params.productKey
                            deviceName = params.deviceName
                        }
                        emitter.emit("DEV_TRANS_MSG", notificationMessage)
                    }
                }
            })
        }
    }
}
