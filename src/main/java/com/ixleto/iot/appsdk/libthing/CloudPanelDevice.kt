/*
 * Represents one device reached through the cloud gateway and the signaling channel, and keeps its
 * own copies of the property map and TSL so the synchronous getters need no network call. init
 * fetches thing info, properties and TSL in parallel through caches held in the companion.
 * subscribe then registers this object for every notification type and registers the device topic
 * whenever the signaling connection opens. onMessage filters notifications for this device,
 * patches the property map, settles pending setProperties watches in eventEmitter and passes each
 * message to the registered event callbacks.
 */
package com.ixleto.iot.appsdk.libthing

import android.content.Context
import android.text.TextUtils
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libsignaling.MessageNotificationCallback
import com.ixleto.iot.appsdk.libsignaling.MsgNotificationMgr
import com.ixleto.iot.appsdk.libsignaling.NotificationMessage
import com.ixleto.iot.appsdk.libsignaling.NotificationType
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.hook.SignalingConnectionListener
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr
import com.ixleto.iot.appsdk.libthing.callback.IPanelCallback
import com.ixleto.iot.appsdk.libthing.callback.IPanelEventCallback
import com.ixleto.iot.appsdk.libthing.callback.PanelCallbackWrapper
import com.ixleto.iot.appsdk.libthing.callback.PanelEventCallback
import com.ixleto.iot.appsdk.libthing.callback.SubscribeEventTypeEnum
import com.ixleto.iot.appsdk.libthing.enums.ThingAbilityEnum
import com.ixleto.iot.appsdk.libthing.model.ThingEventGetRsp
import com.ixleto.iot.appsdk.libthing.model.ThingInfo
import com.ixleto.iot.appsdk.libthing.model.ThingPropertyValue
import com.ixleto.iot.appsdk.libthing.model.ThingTSL
import com.ixleto.iot.appsdk.libthing.model.ThingTSLProperty
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.ThingPropertyEnum
import java.lang.ref.SoftReference
import java.util.Timer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

/**
 * 用于操作IoT设备.
 *
 * Cloud-backed panel device. It subscribes to signaling notifications for its own productKey/sn or
 * iotId and keeps local copies of property values and the TSL for the synchronous getters.
 */
class CloudPanelDevice(private val iotId: String, productKey: String?, deviceName: String?, origin: String?) : MessageNotificationCallback(), IPanelDevice {
    /**
     * Maps each property identifier to a JSON array of per-lens value objects, with index 0 as the
     * default lens. cachePropertyMap replaces it whole and updateLocalProperty patches it in
     * place.
     */
    private var propertyMap: JSONObject? = null
    /**
     * Set by cacheTslRsp. It backs getThingTSLProperty, supportProperty, supportService and the
     * unit lookup, which answer null or false until init or getTslByCache has stored one.
     */
    private var tsl: ThingTSL? = null
    /**
     * Set true by destroy and by a DEVICE_UNBIND notification; nothing in this class sets it back
     * to false.
     */
    override var isInvalidated = false
    /**
     * Holds wrappers of the caller's IPanelEventCallback, at most one per callback. Every access
     * sits inside synchronized(eventCallbacks) because onMessage iterates the list while callers
     * may add or remove.
     */
    private val eventCallbacks = ArrayList<PanelEventCallback>()
    /**
     * Raw thing-info JSON from the last successful init. As a SoftReference it may be cleared by
     * the garbage collector, and init then fetches again. Unbind also clears it.
     */
    private var cachedInitData: SoftReference<String>? = null
    /**
     * Holds pending setProperties watches, keyed by WatchEventInfo strings. matchSetPropertyNotify
     * emits them and unsubscribe wipes them all.
     */
    internal val eventEmitter = EventEmitter()
    /**
     * Cancelled when a property-change notification or an unbind arrives; this class never creates
     * it.
     */
    internal var timer: Timer? = null
    /**
     * Milliseconds. The setter raises smaller values to 5000, so setPropertiesTimeout(2000) stores
     * 5000, while 8000 is kept as is.
     */
    internal var propertiesTimeout = 10000L
    /**
     * Created once by subscribe and reset to null by unsubscribe, so a later subscribe builds and
     * adds a fresh listener.
     */
    @Volatile
    private var connectionListener: SignalingConnectionListener? = null

    /**
     * Names a pending set-property watch. Its string form is the event name stored in
     * eventEmitter, and parse turns such a name back into an instance, so watches can be searched
     * by identifier and age.
     */
    internal class WatchEventInfo(val identifier: String, val timestamp: Long, val requestId: String) {

        /**
         * Stamps the watch with the current time. Because equality includes the timestamp, two
         * watches on the same identifier and request stay distinct.
         */
        internal constructor(key: String, requestId: String) : this(key, System.currentTimeMillis(), requestId)

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is WatchEventInfo) return false

            if (identifier != other.identifier) return false
            if (requestId != other.requestId) return false
            if (timestamp != other.timestamp) return false

            return true
        }

        override fun hashCode(): Int {
            var result = identifier.hashCode()
            result = 31 * result + requestId.hashCode()
            result = 31 * result + timestamp.hashCode()
            return result
        }

        override fun toString(): String {
            // Fields are joined in the order identifier, requestId, timestamp, e.g. Power^42^1000,
            // which is the order parse expects. It differs from the constructor's parameter order.
            return arrayOf(identifier, requestId, timestamp.toString()).joinToString(separator = "^")
        }

        companion object {

            /**
             * Returns null for names without a caret, and for a third field that is not a number,
             * e.g. Power^42^abc.
             */
            fun parse(str: String): WatchEventInfo? {
                if (!str.contains("^")) {
                    return null
                }
                val split = str.split("^")
                val key = split[0]
                val requestId = split[1]
                val timestamp = split[2]
                return try {
                    WatchEventInfo(key, timestamp.toLong(), requestId)
                } catch (t: Throwable) {
                    IoTLogger.e(TAG, "WatchEventInfo parse error:$str")
                    null
                }
            }
        }
    }

    /**
     * On success hands the caller the raw JSON of the IoTResponse; on failure passes the error
     * object through unchanged.
     */
    private class PropertiesCallback(private val callback: IPanelCallback?): IPanelCallback {
        override fun onComplete(bSuc: Boolean, any: Any?) {
            callback?.onComplete(bSuc, if (bSuc) (any as IoTResponse).rawData else any)
        }
    }

    /**
     * Adapts the gateway callback to the panel wrapper: raw JSON on success, the IoTSDKError on
     * failure.
     */
    private class GetDeviceStatusCallback(private val wrapper: PanelCallbackWrapper) : IoTCallback {
        override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
            wrapper.onComplete(false, exception)
        }

        override fun onResponse(request: IoTRequest, response: IoTResponse) {
            wrapper.onComplete(true, response.rawData)
        }
    }

    /**
     * Builds a flat map from a properties response for getThingExtra. It holds one boolean per
     * ThingAbilityEnum entry keyed by ability name, the lens count, and the lens-0 value of each
     * listed property, which is null when absent. A failed request reports API_REQUEST_ERROR.
     */
    private class ThingExtraCallback(private val listener: OnResultListener<Map<String, Any?>>?): IPanelCallback {
        override fun onComplete(bSuc: Boolean, any: Any?) {
            if (bSuc) {
                val map = mutableMapOf<String, Any?>()
                val data = (any as IoTResponse).data as JSONObject
                val propertyMap = data.getJSONObject("propertyMap")
                ThingAbilityEnum.entries.forEach {
                    map[it.ability.name] = supportAbility(it, propertyMap)
                }
                // Stored values are strings, so a reported "2" is parsed to the Int 2.
                val lensCount = getPropertyValue(ThingPropertyEnum.LensCount.identifier, propertyMap)

                // 未上报镜头数时默认为1
                map[ThingPropertyEnum.LensCount.identifier] = if (lensCount?.value != null) (lensCount.value as String).toInt() else 1
                arrayListOf(ThingPropertyEnum.VideoCodec, ThingPropertyEnum.AudioCodec, ThingPropertyEnum.SubVideoCodec, ThingPropertyEnum.SubAudioCodec, ThingPropertyEnum.TalkAudioCodec
                ,ThingPropertyEnum.TalkVideoCodec, ThingPropertyEnum.powerstate, ThingPropertyEnum.BatteryPercentage, ThingPropertyEnum.DeviceWorkMode, ThingPropertyEnum.CodecList, ThingPropertyEnum.PtzAngle).forEach {
                    val property = getPropertyValue(it.identifier, propertyMap)
                    map[it.identifier] = property?.value
                }
                listener?.onResult(map)
            } else {
                listener?.onError(IoTSDKError(ErrorCode.API_REQUEST_ERROR))
            }
        }
    }

    /**
     * Used only by the HTTP fallback in invokeService. It reports raw JSON or the error.
     */
    private class InvokeServiceCallback(private val wrapper: PanelCallbackWrapper) : IoTCallback {
        override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
            wrapper.onComplete(false, exception)
        }

        override fun onResponse(request: IoTRequest, response: IoTResponse) {
            wrapper.onComplete(true, response.rawData)
        }
    }

    /**
     * The request names ThingEventGetRsp as its response class, which is why data can be cast to
     * it. Only its dataList reaches the caller.
     */
    private class LastEventCallback(private val wrapper: PanelCallbackWrapper): IoTCallback {
        override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
            wrapper.onComplete(false, exception)
        }

        override fun onResponse(request: IoTRequest, response: IoTResponse) {
            val rsp = response.data as ThingEventGetRsp
            wrapper.onComplete(true, rsp.dataList)
        }
    }

    /**
     * Reads productKey and sn at call time, so once init has replaced thingInfo it uses the
     * server's values. Results come from the shared tslCache.
     */
    private suspend fun fetchTsl() : IoTResponse? {
        return getTsl(thingInfo.productKey, thingInfo.sn)
    }

    /**
     * The notification type is mapped to SubscribeEventTypeEnum by name. A type with no entry of
     * the same name throws and is only logged, as is any exception raised by the caller's
     * onNotify.
     */
    private suspend fun notifyEvent(callback: PanelEventCallback, message: NotificationMessage) {
        try {
            callback.onNotify(iotId, SubscribeEventTypeEnum.valueOf(message.type.name), message.data)
        } catch (e: Throwable) {
            IoTLogger.e(TAG, "onMessage trigger onNotify error $this", e)
        }
    }

    /**
     * The constructor fills productKey and sn; init later replaces the whole object with the
     * server's ThingInfo.
     */
    internal var thingInfo: ThingInfo = ThingInfo()

    /**
     * Subscribing here takes effect only when both productKey and deviceName were given. Otherwise
     * subscribe just logs and waits for init to supply them.
     */
    init {
        thingInfo.productKey = (productKey ?: "")
        thingInfo.sn = (deviceName ?: "")
        subscribe()
    }

    /**
     * A missing lensId means lens 0. getPropertyValue returns a freshly parsed copy, so the
     * updated object has to be written back into the JSON array. With no cached map, nothing is
     * stored.
     */
    internal fun updateLocalProperty(lensId: Int?, identifier: String, value: Any?) {
        val lensIdValue = lensId ?: 0
        var propertyObj = Companion.getPropertyValue(lensIdValue, identifier, propertyMap)
        if (propertyObj == null) {
            propertyObj = ThingPropertyValue(null, null, null)
        }
        // Every value is kept as its string form, e.g. Int 1 becomes "1", which is the form
        // setProperties compares against.
        propertyObj.value = value.toString()
        propertyObj.time = System.currentTimeMillis()
        try {
            propertyMap?.let {map ->
                val arr = map.getJSONArray(identifier)
                if (arr != null) {
                    // An existing lens slot is overwritten. A lens index at or past the end is
                    // appended as the last element.
                    if (lensIdValue < arr.size) {
                        arr[lensIdValue] = propertyObj
                    } else {
                        arr.add(propertyObj)
                    }
                } else {
                    // The first value for an identifier creates a one-element list.
                    map.put(identifier, mutableListOf(propertyObj))
                }
            }
        } catch (t: Throwable) {
            IoTLogger.e(TAG, "updateLocalProperties identifier=$identifier value=$value $this", t)
        }
    }

    // Emits the pending set-property watch event for a change notification: the one carrying the
    // message id, otherwise the oldest watch on the same identifier.
    private fun matchSetPropertyNotify(messageId: String, identifier: String) {
        val allEventNames = eventEmitter.allEventNames
        // Event names are WatchEventInfo strings, so this matches when the notification's id
        // equals the request id that setProperties embedded.
        var matchedEvent = allEventNames.firstOrNull { it.contains(messageId) }
        if (matchedEvent.isNullOrEmpty()) {
            // Event names that do not parse are skipped in this fallback search.
            matchedEvent = allEventNames.mapNotNull { WatchEventInfo.parse(it) }
                    .sortedWith(WatchEventTimestampComparator())
                    .firstOrNull { it.identifier == identifier }
                    ?.toString()
        }
        if (!matchedEvent.isNullOrEmpty()) {
            IoTLogger.i(TAG, "matched property change: $matchedEvent")
            // Emitting the exact stored name triggers the once-listener registered by
            // setProperties.
            eventEmitter.emit(matchedEvent)
        }
    }

    /**
     * A response with null data keeps the previous map. A missing propertyMap key sets it to null,
     * and data of another type throws; the exception is swallowed and the map is left as it was.
     */
    private fun cachePropertyMap(response: IoTResponse?) {
        try {
            if (response?.data != null) {
                propertyMap = (response.data as JSONObject).getJSONObject("propertyMap")
            }
        } catch (e: Exception) {
        }
    }

    private fun cacheTslRsp(response: IoTResponse) {
        // A payload that is not a ThingTSL clears the cached TSL to null.
        tsl = response.data as? ThingTSL
    }

    /**
     * Sends the topic-register command for this iotId. It is called again on each connection open,
     * so registration is renewed after reconnects.
     */
    internal fun registerTopic() {
        SignalingDeviceMgr.sendMessageC2S(thingInfo.productKey, thingInfo.sn, 0,
                SignalingCmdDef.THING_TOPIC_REGISTER, mapOf("iotId" to iotId), null)
    }

    /**
     * Refreshes the local map before calling back, so synchronous getters already see the new
     * values when the caller is told. The caller receives raw JSON, or the failure object
     * unchanged.
     */
    override fun getProperties(panelCallbackRaw: IPanelCallback?, ignoreCache: Boolean) {
        Companion.getProperties(iotId, object: IPanelCallback {
            override fun onComplete(isSuc: Boolean, data: Any?) {
                if (isSuc) {
                    cachePropertyMap(data as IoTResponse)
                }
                var newData = data
                panelCallbackRaw?.let {
                    if (isSuc) {
                        newData = (newData as IoTResponse).rawData
                    }
                    it.onComplete(isSuc, newData)
                }
            }
        }, ignoreCache)
    }

    /**
     * Delegates with a one-entry map keyed by the TSL identifier.
     */
    override fun setProperties(thingProperty: ThingTSLProperty, value: Any, panelCallback: IPanelCallback) {
        setProperties(mapOf(thingProperty.identifier to value), panelCallback)
    }

    /**
     * Rejects an empty map with REQUEST_PARAM_ERROR before any request is sent.
     */
    override fun setProperties(lensId: Int?, items: Map<String, Any?>, panelCallback: IPanelCallback) {
        val wrapper = PanelCallbackWrapper(panelCallback)
        if (items.isEmpty()) {
            wrapper.onComplete(false, IoTSDKError(ErrorCode.REQUEST_PARAM_ERROR))
            return
        }

        // Subscribing first lets the change notification reach onMessage, and that notification is
        // what completes the call through the watch.
        subscribe()

        // Completion is chosen by this flag. It stays false only when the single-key value already
        // equals the cached one and the method returns early, so the HTTP response completes the
        // call. Otherwise it becomes true and only the change notification, through the watch
        // below, completes the call, or the watch's timeout fails it.
        val isNotified = Ref.BooleanRef()
        val watchNofity = Ref.ObjectRef<String?>()
        val responseData = Ref.ObjectRef<String>()
        // The HTTP request is sent before the comparison below. The Ref holders let its callback
        // see the watch name and flag that are set after this line.
        val request = Companion.setProperties(iotId, lensId, items,
                SetPropertiesRequestCallback(watchNofity, wrapper, this, items, responseData, isNotified, lensId))

        try {
            // Only single-key sets are compared with the cached lens-0 value. For example, cached
            // "1" and a new 1 compare equal, so the method returns before any watch is made.
            // Errors raised by the check are only logged.
            if (items.keys.size == 1) {
                val firstKey = items.keys.first()
                val oldValue = getPropertyValue(firstKey)
                val newValue = items[firstKey]

                if (oldValue?.value != newValue.toString()) {
                }else {
                    return
                }
            }
        } catch (e: Exception) {
            IoTLogger.w(TAG, "setProperties check new value", e)
        }

        isNotified.element = true
        // The watch is keyed by the first key only, so in a multi-key set a change notification
        // for that key completes it.
        watchNofity.element = WatchEventInfo(items.keys.first(), request.id).toString()
        val watchNotify = watchNofity.element!!

        IoTLogger.i(TAG, "setProperties watch notify: $watchNotify")

        // The event answers with the HTTP response, or a built one if the notification arrives
        // first; the timeout task reports THING_MODEL_SET_PROPERTIES_TIMEOUT.
        // unsubscribe() calls eventEmitter.off(), which drops every pending watch.
        eventEmitter.once(watchNotify, SetPropertiesEventCallback(wrapper, responseData, request),
                SetPropertiesTimeoutTask(watchNofity, this, wrapper))
    }

    /**
     * A live soft-cached result answers at once, after making sure the subscription is in place.
     */
    override fun init(context: Context?, panelCallback: IPanelCallback) {
        val wrapper = PanelCallbackWrapper(panelCallback)

        if (cachedInitData?.get() != null) {
            IoTLogger.d(TAG, "$iotId init PanelDevice 0 $this")
            subscribe()
            wrapper.onComplete(true, cachedInitData!!.get())
            return
        }

        GlobalScope.launch(Dispatchers.IO) {
            IoTLogger.d(TAG, "$iotId init PanelDevice 1 $this")
            try {
                var startTime = System.currentTimeMillis()
                val requestParmeter = mapOf<String, Any?>("iotId" to iotId)
                // Thing info and properties are fetched in parallel, and results are read by
                // position, so info must stay at index 0 and properties at index 1.
                val loadDeferredList: MutableList<Deferred<IoTResponse?>> = mutableListOf(
                        async { mThingInfoCache.value.request(requestParmeter) },
                        async { mPropertiesCache.value.request(requestParmeter) })
                // The TSL joins the parallel batch only if productKey and sn were known at
                // construction. Otherwise it is fetched after thing info arrives.
                if (!TextUtils.isEmpty(thingInfo.productKey) && !TextUtils.isEmpty(thingInfo.sn)) {
                    loadDeferredList.add(async { fetchTsl() })
                }
                val results = awaitAll(*loadDeferredList.toTypedArray())

                val thingInfoResponse = results[0]
                val propertiesResponse = results[1]

                var tslResponse: IoTResponse? = results.getOrNull(2)

                // The server's ThingInfo replaces the constructor values before subscribe runs, so
                // the subscription uses the returned productKey and sn.
                thingInfoResponse?.let { infoResponse ->
                    thingInfo = infoResponse.data as ThingInfo
                    subscribe()

                    if (tslResponse == null) {
                        tslResponse = fetchTsl()
                    }

                    // Success needs all three responses. Both local caches are then filled, the
                    // raw info JSON is kept in cachedInitData and the caller receives it.
                    tslResponse?.let { tslRsp ->
                        propertiesResponse?.let {
                            cachePropertyMap(it)
                            cacheTslRsp(tslRsp)

                            cachedInitData = SoftReference(infoResponse.rawData)
                            wrapper.onComplete(true, infoResponse.rawData)

                            startTime = System.currentTimeMillis() - startTime
                            IoTLogger.i(TAG, "init PanelDevice  take ${startTime}ms")
                            return@launch
                        }
                        // Reached only when the TSL is present but properties are missing, so
                        // exactly one failure is reported.
                        wrapper.onComplete(false, IoTSDKError(ErrorCode.THING_MODEL_INIT_FAILED_PROPERTIES))
                    }
                    // A missing TSL fails with its own code. A missing info response gets
                    // THING_MODEL_INIT_FAILED_INFO, and any exception gets
                    // THING_MODEL_INIT_FAILED.
                    if (tslResponse == null) {
                        wrapper.onComplete(false, IoTSDKError(ErrorCode.THING_MODEL_INIT_FAILED_TSL))
                    }
                }
                if (thingInfoResponse == null) {
                    wrapper.onComplete(false, IoTSDKError(ErrorCode.THING_MODEL_INIT_FAILED_INFO))
                }
            }catch (e: Throwable) {
                wrapper.onComplete(false, IoTSDKError(ErrorCode.THING_MODEL_INIT_FAILED))
            }
        }
    }

    override fun getStatus(panelCallback: IPanelCallback) {
        Companion.getDeviceStatus(iotId, panelCallback)
    }
    /**
     * Requires productKey and sn, from construction or from init, and otherwise reports
     * THING_MODEL_NEED_INIT. A successful response also replaces the local TSL.
     */
    override fun getTslByCache(panelCallback: IPanelCallback?) {
        val wrapper = PanelCallbackWrapper(panelCallback)

        if (TextUtils.isEmpty(thingInfo.productKey) || TextUtils.isEmpty(thingInfo.sn)) {
            wrapper.onComplete(false, IoTSDKError(ErrorCode.THING_MODEL_NEED_INIT))
            return
        }
        GlobalScope.launch(Dispatchers.IO) {
            val response: IoTResponse? = fetchTsl()

            if (response == null) {
                wrapper.onComplete(false, IoTSDKError(ErrorCode.API_REQUEST_ERROR))
                return@launch
            }

            cacheTslRsp(response)
            wrapper.onComplete(true, response.rawData)
        }
    }

    /**
     * Answers from the local property map, so it returns false until init or getProperties has
     * cached one.
     */
    override fun supportAbility(thingAbilityEnum: ThingAbilityEnum): Boolean {
        return Companion.supportAbility(thingAbilityEnum, propertyMap)
    }

    override fun getLastEvent(panelCallback: IPanelCallback) {
        val wrapper = PanelCallbackWrapper(panelCallback)
        val parameterMap = mapOf<String, Any?>("iotId" to iotId)
        GatewayAPIUtil.authRequest("/client/thing/events/get", parameterMap, LastEventCallback(wrapper), ThingEventGetRsp::class.java)
    }

    /**
     * Returns the lens-0 value as a parsed copy, so changing it does not alter the cache.
     */
    override fun getPropertyValue(identifier: String): ThingPropertyValue? {
        return Companion.getPropertyValue(identifier, propertyMap)
    }

    /**
     * Adds the TSL unit from dataType.specs when the spec is a JSON object with a non-empty unit.
     * The unit is set on the returned copy only. Returns null when no value is cached.
     */
    override fun getPropertyValueUnit(identifier: String): ThingPropertyValue? {
        val propertyValue = Companion.getPropertyValue(identifier, propertyMap)
        val p = getThingTSLProperty(identifier)
        try {
            p?.let {
                if (propertyValue == null) return@let

                (it.dataType.specs as? JSONObject)?.let { json ->
                    (json.getString("unit"))?.apply {
                        if (!TextUtils.isEmpty(this)) {
                            propertyValue.unit = this
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            IoTLogger.e(TAG, "getPropertyValueUnit property=$p $this", t)
        }
        return propertyValue
    }

    /**
     * Without productKey and sn nothing is subscribed, so calls made before init can do nothing.
     */
    internal fun subscribe() {
        if (TextUtils.isEmpty(thingInfo.productKey) || TextUtils.isEmpty(thingInfo.sn)) {
            IoTLogger.w(TAG, "subscribe need productKey and deviceName $this")
            return
        }

        // Registers for every notification type; onMessage does the per-device filtering.
        for (type in NotificationType.entries) {
            MsgNotificationMgr.subscribe(type, this)
        }

        if (connectionListener == null) {
            connectionListener = object : SignalingConnectionListener {
                override fun onOpen(code: Int, message: String?) {
                    registerTopic()
                }

                override fun onClose(code: Int, reason: String?, remote: Boolean) {}

            }
        }

        connectionListener?.let {
            // The topic is registered at once only when adding the listener returns true. After
            // that, each new open of the connection registers it through onOpen.
            if (SignalingDeviceMgr.addConnectionMessageListener(it)) {
                SignalingDeviceMgr.sendMessageC2S(thingInfo.productKey, thingInfo.sn, 0,
                        SignalingCmdDef.THING_TOPIC_REGISTER, mapOf("iotId" to iotId), null)
            }
        }
    }

    /**
     * Acts only while a connection listener exists, so calls after the first do nothing. It
     * unregisters the topic, drops the notification subscriptions and clears every pending watch.
     */
    private fun unsubscribe() {
        if (TextUtils.isEmpty(thingInfo.productKey) || TextUtils.isEmpty(thingInfo.sn)) {
            IoTLogger.w(TAG, "unsubscribe need productKey and deviceName $this")
            return
        }

        connectionListener?.let {
            SignalingDeviceMgr.removeConnectionMessageListener(it)
            SignalingDeviceMgr.sendMessageC2S(thingInfo.productKey, thingInfo.sn, 0, SignalingCmdDef.THING_TOPIC_UNREGISTER, mapOf("iotId" to iotId), null)
            for (type in NotificationType.entries) {
                MsgNotificationMgr.unsubscribe(type, this)
            }
            connectionListener = null
            eventEmitter.off()
        }
    }

    override fun destroy() {
        isInvalidated = true
        unsubscribe()
    }

    /**
     * Runs destroy when the garbage collector finalizes the instance, so a device dropped without
     * destroy is unsubscribed then.
     */
    protected fun finalize() {
        destroy()
    }

    override fun getThingTSLProperty(identifier: String): ThingTSLProperty? {
        return tsl?.properties?.find { it.identifier == identifier }
    }

    override fun setPropertiesTimeout(timeout: Long) {
        this.propertiesTimeout = timeout.coerceAtLeast(5000L)
    }

    /**
     * Also subscribes to notifications. Adding the same callback twice keeps a single wrapper,
     * matched by the wrapped callback.
     */
    override fun subscribeEvent(panelEventCallback: IPanelEventCallback) {
        IoTLogger.i(TAG, "subscribeEvent $panelEventCallback $this")
        subscribe()
        synchronized(eventCallbacks) {
            var callbackExist = false
            for (callback in eventCallbacks) {
                if (callback.callback == panelEventCallback) {
                    callbackExist = true
                    break
                }
            }
            if (!callbackExist) {
                eventCallbacks.add(PanelEventCallback(panelEventCallback))
            }
        }
    }

    /**
     * True only when the identifier has a cached value and also appears in the TSL; false before
     * either is cached.
     */
    override fun supportProperty(identifier: String): Boolean {
        val exist = propertyMap?.containsKey(identifier) ?: return false
        if (exist == false) return false
        return getThingTSLProperty(identifier) != null
    }

    /**
     * When CapsList is a supported property, that list alone decides. A value of ["Reboot"] makes
     * supportService("Reboot") true even if the TSL lacks it, and a missing or unparseable list
     * gives false. Without CapsList, the TSL's services decide.
     */
    override fun supportService(identifier: String): Boolean {
        val existInTsl = tsl?.services?.find { it.identifier == identifier } != null

        if (!supportProperty(ThingPropertyEnum.CapsList.identifier)) {
            return existInTsl
        }
        val capListValue = getPropertyValue(ThingPropertyEnum.CapsList.identifier)?.value ?: return false
        return JsonUtils.parseArray(capListValue, String::class.java)?.contains(identifier) ?: false
    }

    /**
     * Removes the first wrapper around this callback; an unknown callback is ignored.
     */
    override fun unsubscribeEvent(panelEventCallback: IPanelEventCallback) {
        IoTLogger.i(TAG, "unsubscribeEvent $panelEventCallback $this")
        synchronized(eventCallbacks) {
            var removeCallback: PanelEventCallback? = null
            for (callback in eventCallbacks) {
                if (callback.callback == panelEventCallback) {
                    removeCallback = callback
                    break
                }
            }
            if (removeCallback != null) {
                eventCallbacks.remove(removeCallback)
            }
        }
    }

    /**
     * Synchronized on the instance, so notifications for one device are handled one at a time and
     * map updates do not interleave.
     */
    @Synchronized
    override fun onMessage(message: NotificationMessage) {
        val msgData = message
        // Accepts messages for this device by productKey plus deviceName, or by iotId alone.
        if ((msgData.productKey == thingInfo.productKey && msgData.deviceName == thingInfo.sn)
                || msgData.iotId == iotId) {
            IoTLogger.d(TAG, "${thingInfo.sn} onMessage property notify $msgData $this")
            if (msgData.type == NotificationType.DEVICE_THING_PROPERTIES_CHANGE) {
                timer?.cancel()
                msgData.data?.let {
                    for (entrySet in it.entries) {
                        try {
                            val valueJson = entrySet.value as? JSONObject
                            // Values arrive either as objects holding value and time, whose value
                            // string is taken, or as bare values; a bare 1 is stored as "1".
                            val propertyChangedValue: Any? = if (valueJson != null && valueJson.containsKey("value") && valueJson.containsKey("time")) {
                                valueJson.getString("value")
                            } else {
                                entrySet.value
                            }

                            val identifier = entrySet.key
                            // The watch is settled before the cache update. A null identifier or
                            // value throws, and that entry is only logged and skipped.
                            matchSetPropertyNotify(msgData.id, identifier!!)
                            updateLocalProperty(msgData.lensId, identifier, propertyChangedValue!!)
                        } catch (t: Throwable) {
                            IoTLogger.w(TAG, "updateLocalProperties failed, not support format: ${entrySet.value} $this")
                        }
                    }
                }

                IoTLogger.d(TAG, "onMessage new properties json $propertyMap")
            }

            synchronized(eventCallbacks) {
                for (callback in eventCallbacks) {
                    // Each callback runs on its own coroutine, so a slow listener does not hold up
                    // onMessage. The unbind message itself is delivered before the teardown below.
                    GlobalScope.launch {
                        notifyEvent(callback, msgData)
                    }
                }
            }

            // Unbind tears down the cached init data, the shared thing-info and property caches,
            // the subscription with its pending watches, and all event callbacks, then marks the
            // panel invalid.
            if (msgData.type == NotificationType.DEVICE_UNBIND) {
                IoTLogger.e(TAG, "onMessage device unbind. panel invalid $this")

                val parameterMap = mapOf(
                        "iotId" to iotId
                )
                cachedInitData = null
                GlobalScope.launch {
                    clearCaches(parameterMap)
                }

                timer?.cancel()
                unsubscribe()
                synchronized(eventCallbacks) {
                    eventCallbacks.clear()
                }
                isInvalidated = true
            }
        }
    }

    /**
     * Tries the signaling channel first. If that call throws, the same request goes over HTTP,
     * where the timeout is not used. Null args become an empty map.
     */
    override fun invokeService(lensId: Int, identifier: String, args: Map<String, Any>?, panelCallback: IPanelCallback?, timeout: Int?) {
        val parameter = args ?: mutableMapOf()

        try {
            SignalingDeviceMgr.invokeThingService(thingInfo.productKey, thingInfo.sn, lensId, identifier, parameter,
                    SignallingResultCallback(PanelCallbackWrapper(panelCallback)), timeout)
        } catch (e: Exception) {
            val wrapper = PanelCallbackWrapper(panelCallback)
            val parameterMap = mapOf(
                    "lensId" to lensId,
                    "iotId" to iotId,
                    "identifier" to identifier,
                    "args" to parameter
            )
            GatewayAPIUtil.authRequest("/client/thing/service/invoke", parameterMap, InvokeServiceCallback(wrapper), null)
        }
    }

    companion object {

        /**
         * Completes with the cached or refreshed IoTResponse; a null result becomes
         * API_REQUEST_ERROR.
         */
        suspend fun fetchProperties(iotId: String, refresh: Boolean, wrapper: PanelCallbackWrapper) {
            val request = mPropertiesCache.value.request(mapOf("iotId" to iotId), refresh)
            if (request == null) {
                wrapper.onComplete(false, IoTSDKError(ErrorCode.API_REQUEST_ERROR))
            } else {
                wrapper.onComplete(true, request)
            }
        }

        /**
         * Always bypasses the cache.
         */
        suspend fun requestProperties(map: Map<String, Any>) : Any? {
            return mPropertiesCache.value.request(map, true)
        }

        suspend fun requestThingInfo(map: Map<String, Any>) : Any? {
            return mThingInfoCache.value.request(map)
        }

        // 先清物模型信息缓存, 再清属性缓存
        suspend fun clearCaches(map: Map<String, String>) {
            mThingInfoCache.value.invalidate(map)
            mPropertiesCache.value.refreshCache(map)
        }
        @JvmField
        val TAG: String = "RSC:" + "CloudPanelDevice"

        /**
         * Defined in the companion, so every CloudPanelDevice in the process shares these caches;
         * each is created on first use.
         */
        private val mThingInfoCache: Lazy<ThingInfoCache> = lazy { ThingInfoCache() }
        private val mPropertiesCache: Lazy<PropertiesCache> = lazy { PropertiesCache() }
        private val tslCache: Lazy<TslCache> = lazy { TslCache() }

        /**
         * lensId is sent only when given. The returned request's id is what setProperties embeds
         * in its watch name.
         */
        @JvmStatic
        fun setProperties(iotId: String, lensId: Int?, items: Map<String, Any?>, iotCallback: IoTCallback?):
                IoTRequest {

            val parameterMap = mutableMapOf<String, Any?>(
                    "iotId" to iotId,
                    "items" to items
            )

            lensId?.let {
                parameterMap["lensId"] = it
            }
            return GatewayAPIUtil.authRequest("/client/thing/properties/set", parameterMap, iotCallback, null)
        }

        /**
         * Always refreshes, and unwraps the response to raw JSON through PropertiesCallback.
         */
        @JvmStatic
        fun getProperties(iotId: String, panelCallback: IPanelCallback?) {
            getProperties(iotId, PropertiesCallback(panelCallback), true)
        }

        /**
         * noCache is passed to fetchProperties as its refresh flag.
         */
        @JvmStatic
        fun getProperties(iotId: String, panelCallback: IPanelCallback?, noCache: Boolean) {
            val wrapper = PanelCallbackWrapper(panelCallback)
            GlobalScope.launch(Dispatchers.IO) {
                fetchProperties(iotId, noCache, wrapper)
            }
        }

        /**
         * Parses a copy of the identifier's array. A lens index past the end, a missing identifier
         * or a null map gives null.
         */
        fun getPropertyValue(lensId: Int, identifier: String, propertyMap: JSONObject?): ThingPropertyValue?  {
            propertyMap?.let {
                val propertyValue: JSONArray = it.getJSONArray(identifier) ?: return null
                val list = JsonUtils.parseArray(JsonUtils.toJsonString(propertyValue), ThingPropertyValue::class.java)
                return list?.getOrNull(lensId)
            }
            return null
        }

        fun getPropertyValue(identifier: String, propertyMap: JSONObject?): ThingPropertyValue? {
            return getPropertyValue(0, identifier, propertyMap)
        }

        private suspend fun getTsl(productKey: String?, deviceName: String?): IoTResponse? {
            val parameterMap = mutableMapOf<String, Any?>("productKey" to productKey, "deviceName" to deviceName)
            return tslCache.value.request(parameterMap)
        }

        @JvmStatic
        fun getDeviceStatus(iotId: String, panelCallback: IPanelCallback) {
            val wrapper = PanelCallbackWrapper(panelCallback)
            val parameterMap = mapOf(
                    "iotId" to iotId
            )
            GatewayAPIUtil.authRequest("/client/thing/status/get", parameterMap, GetDeviceStatusCallback(wrapper), null)
        }

        /**
         * Passes false as the refresh flag, so cached properties may be used, and reports the flat
         * map built by ThingExtraCallback.
         */
        @JvmStatic
        fun getThingExtra(iotId: String, listener: OnResultListener<Map<String, Any>>?) {
            @Suppress("UNCHECKED_CAST")
            getProperties(iotId, ThingExtraCallback(listener as OnResultListener<Map<String, Any?>>?), false)
        }

        /**
         * The ability property holds a JSON array of ability codes. A value of "[1,4]" makes an
         * ability with code 4 supported, and a missing or unparseable value means false.
         */
        fun supportAbility(thingAbilityEnum: ThingAbilityEnum, propertyMap: JSONObject?): Boolean {
            val value = getPropertyValue(thingAbilityEnum.propertyEnum.identifier, propertyMap) ?: return false
            val abilityIds = JsonUtils.parseArray(value.value, Int::class.java) ?: return false

            return abilityIds.contains(thingAbilityEnum.ability.code)
        }
    }
}
