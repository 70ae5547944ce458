/*
 * Keeps one authenticated MQTT connection to a single server URI, holding subscribe and publish
 * requests made while offline and replaying them once a connect succeeds. Construction starts the
 * first connect. connectListener.onSuccess then resubscribes everything in subscribedHistory,
 * drains subscribeQueue and finally publishQueue. Both connect failures and lost connections pass
 * through connectionLost, which retries with a growing delay only while referenceCount is above
 * zero. Incoming messages are decoded to strings and handed to every registered listener. After
 * each successful subscribe or unsubscribe, the client publishes that device's current topic list
 * to a per-device notify topic.
 */
package com.ixleto.iot.appsdk.mqtt.client

import android.app.Application
import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.model.SampleDeviceInfo
import com.ixleto.iot.appsdk.libcommon.third.json4j.base64url.Base64
import com.ixleto.iot.appsdk.libcommon.utils.ByteUtils
import com.ixleto.iot.appsdk.libcommon.utils.IDMakeUtils
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.mqtt.model.MqttPublishReq
import com.ixleto.iot.appsdk.mqtt.model.MqttSubscribeReq
import com.ixleto.iot.appsdk.mqtt.service.MqttAndroidClient
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * Each instance holds at most one MqttAndroidClient at a time, and a reconnect replaces it with a
 * fresh one pointing at the same serverURI.
 */
class RegionMqttClient(private val application: Application, val serverURI: String) {
    private var mqttClient: MqttAndroidClient? = null
    /**
     * Drives the linear backoff in connectionLost: it is incremented before each scheduled retry
     * and reset to zero in connectListener.onSuccess.
     */
    private var reconnectAttempts: Int = 0

    /**
     * Nothing in this class changes this count; connectionLost only reads it, and stops retrying
     * when the count is zero or negative.
     */
    val referenceCount = AtomicInteger(0)

    /**
     * deviceInfo is stored so that notifyDevice can collect topics per device and so that a replay
     * can reissue the same subscribe call.
     */
    data class MqttSubscribeQueueItem(
        val callerId: Int,
        val req: MqttSubscribeReq,
        val deviceInfo: SampleDeviceInfo,
        val listener: OnResultListener<Unit>? = null
    )

    data class MqttPublishQueueItem(
        val callerId: Int,
        val req: MqttPublishReq,
        val listener: OnResultListener<Unit>? = null
    )

    /**
     * Matches need both callerId and topic, so entries from other callers on the same topic are
     * kept; every duplicate entry for this pair is collected first and then removed by data-class
     * equality.
     */
    private fun removeSubscribedHistory(callerId: Int, topic: String) {
        val collection = subscribedHistory.filter {
            it.callerId == callerId && it.req.topic == topic
        }

        IoTLogger.d(
            TAG,
            "removeSubscribedHistory $callerId $topic  ${collection.size} $subscribedHistory"
        )
        for (item in collection) {
            subscribedHistory.remove(item)
        }
    }

    /**
     * Each call builds a new client with a new client id. The id is the process-wide prefix plus
     * the next counter value, so prefix P gives "P_0" first and "P_1" on the next connect.
     */
    private fun connect(disconnectFirst: Boolean) {
        if (disconnectFirst) {
            try {
                // Clearing the callback first keeps the old client's events from reaching
                // mqttCallback and starting another reconnect cycle.
                mqttClient?.setCallback(null)
                mqttClient?.disconnect()
                mqttClient = null
            } catch (e: MqttException) {
                IoTLogger.e(TAG, "connect. disconnect failed", e)
            }
        }

        mqttClient = MqttAndroidClient(
            application,
            serverURI,
            "${clientIdPrefix}_${clientIndex.getAndIncrement()}"
        )

        mqttClient?.setCallback(mqttCallback)

        IoTLogger.i(TAG, "connect  start")

        val tid = IDMakeUtils.getTid()
        // The username is the tid. The password is Base64 of a JSON object holding clientType 2
        // and authData, where authData is itself a JSON string of appKey, clientUniqueKey (the
        // same tid) and iotToken.
        var mqttConnectOptions = MqttConnectOptions()
        mqttConnectOptions.userName = tid
        val passwordJson = JSONObject()
        passwordJson.put("clientType", 2)

        val authJson = JSONObject()
        authJson.put("appKey", IoTCfgCenter.appKey)
        authJson.put("clientUniqueKey", tid)
        authJson.put("iotToken", IoTUserInfoCenter.token)
        passwordJson.put("authData", JsonUtils.toJsonString(authJson))

        mqttConnectOptions.password =
            Base64.encode(ByteUtils.getBytes(JsonUtils.toJsonString(passwordJson))).toCharArray()

        // The connect is asynchronous and its result arrives in connectListener; a synchronous
        // MqttException is routed to the same onFailure so it follows the same retry path.
        try {
            mqttClient?.connect(mqttConnectOptions, null, connectListener)
        } catch (e: MqttException) {
            IoTLogger.e(TAG, "Connection failure", e)
            connectListener.onFailure(null, e)
        }
    }

    /**
     * Listeners may add or remove themselves while a message is being dispatched, since iteration
     * over this queue tolerates concurrent changes.
     */
    private val messageListeners = ConcurrentLinkedQueue<OnMqttMessageListener>()

    /**
     * subscribeQueue and publishQueue hold requests made while disconnected. subscribedHistory
     * holds subscriptions already sent to the broker, and feeds reconnect replay, checkSubscribed
     * and notifyDevice.
     */
    private val subscribeQueue = ConcurrentLinkedQueue<MqttSubscribeQueueItem>()
    private val publishQueue = ConcurrentLinkedQueue<MqttPublishQueueItem>()
    private val subscribedHistory = ConcurrentLinkedQueue<MqttSubscribeQueueItem>()


    private val mqttCallback = object : MqttCallback {
        // Retry delay is attempts × 500 ms, capped at 10000 ms: 500 ms, then 1000 ms, reaching the
        // cap on the 20th attempt. A failed reconnect calls back into this method through
        // onFailure, which raises the delay again.
        override fun connectionLost(cause: Throwable?) {
            val count = referenceCount.get()
            IoTLogger.e(TAG, "Connection lost.  referenceCount=${count}", cause)
            if (count <= 0) {
                return
            }
            GlobalScope.launch {
                val delayTime = (++reconnectAttempts * BASE_RECONNECT_DELAY).coerceAtMost(
                    MAX_RECONNECT_DELAY
                )
                delay(delayTime)
                connect(true)
            }
        }

        // Payloads that decode to null or to an empty string are dropped; otherwise every listener
        // receives the topic and the decoded string.
        override fun messageArrived(topic: String, message: MqttMessage) {
            IoTLogger.i(TAG, "Receive message: $message from topic: $topic")
            val payload = message.payload
            val payloadStr = ByteUtils.byteArrayToString(payload)
            payloadStr?.let { payload ->
                if (payload.isEmpty()) {
                    return
                }

                //Allow the list of messageListeners to be modified during subscription callbacks
                for (listener in messageListeners) {
                    listener.onMessageArrived(topic, payload)
                }
            }
        }

        // Publish outcomes are reported through the per-call action listener in publish, not here.
        override fun deliveryComplete(token: IMqttDeliveryToken?) {

        }
    }

    /***
     * mqtt连接成功后，提交订阅和发布
     */
    private val connectListener = object : IMqttActionListener {
        // Replay order is history first, then queued subscribes, then publishes. Each list is
        // snapshotted and cleared before replay because subscribe adds back to history and, if the
        // link drops mid-replay, re-queues items. History entries carry no listener, so replayed
        // history never calls back the original caller.
        override fun onSuccess(asyncActionToken: IMqttToken?) {
            IoTLogger.i(
                TAG,
                "connect  onSuccess ${subscribeQueue.size}  ${publishQueue.size} "
            )
            reconnectAttempts = 0

            val historyList = subscribedHistory.toMutableList()
            subscribedHistory.clear()
            IoTLogger.d(TAG, "connect  onSuccess subscribedHistory=${historyList.size}")
            for (item in historyList) {
                subscribe(item.callerId, item.req, item.deviceInfo, item.listener)
            }

            val subscribeList = subscribeQueue.toMutableList()
            subscribeQueue.clear()
            IoTLogger.d(TAG, "connect  onSuccess subscribeList=${subscribeList.size}")
            for (item in subscribeList) {
                subscribe(item.callerId, item.req, item.deviceInfo, item.listener)
            }

            var publicList = publishQueue.toMutableList()
            publishQueue.clear()
            IoTLogger.d(TAG, "connect  onSuccess publicList=${publicList.size}")
            for (item in publicList) {
                publish(item.callerId, item.req, item.listener)
            }
        }

        override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
            IoTLogger.e(TAG, "connect  onFailure", exception)
            mqttCallback.connectionLost(exception)
        }
    }

    /**
     * Because connecting is asynchronous, requests made right after construction are normally
     * queued until onSuccess.
     */
    init {
        connect(false)
    }

    fun isConnected(): Boolean {
        if (mqttClient?.isConnected == true) {
            return true
        }
        return false
    }

    /**
     * While disconnected, the request and its listener are queued for replay. Otherwise req is
     * destructured into topic, message, qos and persist, where persist becomes the retained flag.
     * Async failures and synchronous MqttExceptions both reach the listener as IoTSDKError.
     */
    fun publish(
        callerId: Int,
        mqttPublishReq: MqttPublishReq,
        listener: OnResultListener<Unit>?
    ) {

        if (!isConnected()) {
            publishQueue.add(MqttPublishQueueItem(callerId, mqttPublishReq, listener))
            return
        }

        val (topic, message, qos, persist) = mqttPublishReq

        try {
            mqttClient?.publish(
                topic,
                MqttMessage().apply {
                    // Kotlin's String.toByteArray() encodes as UTF-8.
                    payload = message.toByteArray()
                    this.qos = qos

                    isRetained = persist
                },
                null,
                object : IMqttActionListener {
                    override fun onSuccess(asyncActionToken: IMqttToken?) {
                        IoTLogger.i(TAG, "$message published to $topic")
                        if (listener != null) {
                            listener.onResult(Unit)
                            return
                        }
                    }

                    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable) {
                        IoTLogger.e(TAG, "Failed to publish $message to $topic", exception)
                        listener?.let {
                            it.onError(IoTSDKError(exception))
                        }
                    }
                }
            )
        } catch (e: MqttException) {
            IoTLogger.e(TAG, "Failed to publish $message to $topic", e)
            listener?.let {
                it.onError(IoTSDKError(e))
            }
        }
    }

    fun notifyDevice(deviceInfo: SampleDeviceInfo) {
        val topic = "subNotify"
        val nyTopic = "${deviceInfo.deviceName}-$topic"
        val body = JSONObject()
        body["clientId"] = IDMakeUtils.getTid()

        val topicList = subscribedHistory.filter { item ->
            item.deviceInfo.productKey == deviceInfo.productKey && item.deviceInfo.deviceName == deviceInfo.deviceName
        }.map { it.req.topic }

        body["topic"] = topicList
        val message = JsonUtils.toJsonString(body)

        publish(
            0, MqttPublishReq(
                formatTopic(deviceInfo, nyTopic), message
            ), null
        )
    }

    /**
     * The history entry is added before the broker call so checkSubscribed sees it at once, and it
     * is removed again on either failure path. On success the listener runs first, then
     * notifyDevice sends a list that already includes this topic.
     */
    fun subscribe(
        callerId: Int,
        subscribeReq: MqttSubscribeReq,
        deviceInfo: SampleDeviceInfo,
        listener: OnResultListener<Unit>?
    ) {

        IoTLogger.d(
            TAG,
            "isConnected=${isConnected()}, $callerId want to subscribe ${subscribeReq.topic}"
        )

        if (!isConnected()) {
            subscribeQueue.add(
                MqttSubscribeQueueItem(
                    callerId, subscribeReq, deviceInfo, listener
                )
            )
            return
        }

        val (topic, qos) = subscribeReq

        try {
            // The stored copy keeps only topic and qos and no listener.
            subscribedHistory.add(
                MqttSubscribeQueueItem(
                    callerId,
                    MqttSubscribeReq(
                        topic,
                        qos
                    ),
                    deviceInfo
                )
            )

            mqttClient?.subscribe(
                topic,
                qos,
                null,
                object : IMqttActionListener {
                    override fun onSuccess(asyncActionToken: IMqttToken?) {
                        IoTLogger.i(TAG, "$callerId Subscribed to $topic")
                        listener?.let {
                            it.onResult(Unit)
                        }

                        notifyDevice(deviceInfo)
                    }

                    override fun onFailure(
                        asyncActionToken: IMqttToken?,
                        exception: Throwable?
                    ) {
                        IoTLogger.e(TAG, "Failed to subscribe $topic", exception)
                        exception?.let {
                            listener?.let {
                                it.onError(IoTSDKError(exception))
                            }
                        }

                        removeSubscribedHistory(callerId, topic)
                    }
                }
            )
        } catch (e: MqttException) {
            IoTLogger.e(TAG, "Failed to subscribe $topic", e)
            listener?.let {
                it.onError(IoTSDKError(e))
            }

            removeSubscribedHistory(callerId, topic)
        }
    }

    /**
     * All three lists are cleared even when already disconnected, so nothing is replayed on a
     * later connect. The outcome of the async disconnect is ignored.
     */
    fun disconnect() {
        subscribedHistory.clear()
        subscribeQueue.clear()
        publishQueue.clear()
        if (!isConnected()) {
            return
        }
        try {
            mqttClient?.disconnect(
                null, object : IMqttActionListener {
                    override fun onSuccess(asyncActionToken: IMqttToken?) {
                    }

                    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    }

                }
            )
        } catch (e: MqttException) {
            IoTLogger.e(TAG, "disconnect failed", e)
        }
    }

    fun addOnMessageListener(listener: OnMqttMessageListener) {
        // The contains check stops the same listener from receiving each message twice.
        if (!messageListeners.contains(listener)) {
            messageListeners.add(listener)
        }
    }

    fun removeOnMessageListener(listener: OnMqttMessageListener) {
        messageListeners.remove(listener)
    }


    /***
     * 检查是否已经订阅该主题
     */
    fun checkSubscribed(
        subscribeReq: MqttSubscribeReq,
    ): Boolean {
        // A match needs equal topic and qos, so the same topic at another qos counts as not
        // subscribed. Only the local queue and history are consulted, not the broker.
        if (subscribeQueue.any { it.req.topic == subscribeReq.topic && it.req.qos == subscribeReq.qos }) {
            return true
        } else if (subscribedHistory.any { it.req.topic == subscribeReq.topic && it.req.qos == subscribeReq.qos }) {
            return true
        }

        return false
    }

    /**
     * Only local state is pruned: any broker subscription stays active, but it will not be
     * replayed after a reconnect.
     */
    fun clearHistory(callerId: Int) {
        var list = subscribedHistory.filter {
            it.callerId == callerId
        }

        for (item in list) {
            subscribedHistory.remove(item)
        }

        list = subscribeQueue.filter {
            it.callerId == callerId
        }

        for (item in list) {
            subscribeQueue.remove(item)
        }

        val publishList = publishQueue.filter {
            it.callerId == callerId
        }

        for (item in publishList) {
            publishQueue.remove(item)
        }

    }

    /***
     * 取消订阅
     */
    fun unsubscribe(
        callerId: Int,
        topic: String,
        deviceInfo: SampleDeviceInfo,
        listener: OnResultListener<Unit>?
    ) {
        // While disconnected, only local entries are removed and the listener is never called.
        if (!isConnected()) {
            removeSubscribedHistory(callerId, topic)
            val list = subscribeQueue.filter {
                it.callerId == callerId && it.req.topic == topic
            }

            for (item in list) {
                subscribeQueue.remove(item)
            }
            return
        }

        try {
            // On success the history entry goes first, so notifyDevice publishes the reduced topic
            // list. On failure the history entry is kept.
            mqttClient?.unsubscribe(
                topic,
                null,
                object : IMqttActionListener {
                    override fun onSuccess(asyncActionToken: IMqttToken?) {
                        IoTLogger.i(TAG, "$callerId Unsubscribed to $topic")
                        removeSubscribedHistory(callerId, topic)

                        listener?.run {
                            onResult(Unit)
                        }

                        notifyDevice(deviceInfo)
                    }

                    override fun onFailure(
                        asyncActionToken: IMqttToken?,
                        exception: Throwable?
                    ) {
                        IoTLogger.e(TAG, "Failed to unsubscribe $topic", exception)
                        if (exception != null) {
                            listener?.run {
                                onError(IoTSDKError(exception))
                            }
                        }
                    }
                }
            )
        } catch (e: MqttException) {
            IoTLogger.e(TAG, "Failed to unsubscribe $topic", e)
            listener?.run {
                onError(IoTSDKError(e))
            }
        }
    }

    companion object {
        private const val TAG = "RegionMqttClient"

        private const val BASE_RECONNECT_DELAY = 500L

        private const val MAX_RECONNECT_DELAY = 10000L

        /**
         * Computed once when the companion initializes and shared with clientIndex by all
         * instances, so client ids stay distinct across every RegionMqttClient in the process.
         */
        private val clientIdPrefix = IDMakeUtils.getTid()

        private val clientIndex = AtomicLong(0)

        /***
         * 使用emq测试
         */
        const val TEST_BY_EMQ = false

        const val TOPIC_PREFIX = "persistent://"

        internal fun formatTopic(deviceInfo: SampleDeviceInfo, topic: String): String {
            val reTopic =  if(!topic.startsWith("/")) "/$topic" else topic

            return "$TOPIC_PREFIX${deviceInfo.productKey}/iot-msg${reTopic}"
        }
    }


}
