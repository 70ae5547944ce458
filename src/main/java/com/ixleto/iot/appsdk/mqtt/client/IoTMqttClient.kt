/*
 * Gives each device a client that shares one RegionMqttClient connection per server address with
 * every other device using that address. The manager starts init in the background, which looks up
 * the server address and attaches to the shared connection or creates it. Until that happens,
 * subscribe and publish requests wait in queues that are replayed once the client is attached.
 * Incoming messages arrive through one listener on the shared connection, which either prompts a
 * device notification or forwards the message to this client's own listeners. A reference count on
 * each connection, changed only under the regionClients lock, lets the last client to detach
 * disconnect it, and a logout event tears down every instance and connection.
 */
package com.ixleto.iot.appsdk.mqtt.client

import android.app.Application
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.dispatch.IoTDispatcher
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.model.SampleDeviceInfo
import com.ixleto.iot.appsdk.mqtt.client.RegionMqttClient.MqttPublishQueueItem
import com.ixleto.iot.appsdk.mqtt.client.RegionMqttClient.MqttSubscribeQueueItem
import com.ixleto.iot.appsdk.mqtt.model.MqttSubscribeReq
import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Instances come only from getInstance, at most one live instance per iotId.
 */
class IoTMqttClient private constructor(
    val deviceInfo: SampleDeviceInfo
) {
    /**
     * Messages on this topic make the shared connection notify about the device instead of
     * reaching the registered listeners.
     */
    private val queryTopic = RegionMqttClient.formatTopic(deviceInfo, deviceInfo!!.deviceName + "-querySub") // 查询回应消息
    /**
     * Tags this instance's subscribes and publishes on the shared connection, so clearHistory can
     * release exactly those records on detach.
     */
    private val identityHash = System.identityHashCode(this)
    /**
     * Null until initRegionMqttClient attaches and again after detaching; while it is null,
     * requests go to the pending queues.
     */
    private var regionClient: RegionMqttClient? = null
    private val pendingSubscribes = ConcurrentLinkedQueue<MqttSubscribeQueueItem>()
    private val pendingPublishes = ConcurrentLinkedQueue<MqttPublishQueueItem>()
    private val messageListeners = ConcurrentLinkedQueue<OnMqttMessageListener>()
    private val messageListener = object : OnMqttMessageListener {
        override fun onMessageArrived(topic: String, message: String) {
            if (topic == queryTopic) {
                // 设备状态返回消息设备状态
                regionClient?.notifyDevice(deviceInfo!!)
            } else if (topic.startsWith("persistent://${deviceInfo!!.productKey}")
                && topic.contains("/" + deviceInfo.deviceName)
            ) {
                messageListeners.forEach {
                    it.onMessageArrived(topic, message)
                }
            }
        }
    }

    /**
     * Attaching happens under the map lock so that the lookup, the insert and the reference-count
     * increment cannot interleave with another client attaching or detaching on the same server.
     */
    private fun initRegionMqttClient(application: Application, serverUri: String) {
        val clients = regionClients
        var client: RegionMqttClient
        synchronized(clients) {
            if (regionClient != null) return
            client = clients[serverUri] ?: RegionMqttClient(application, serverUri)
            if (!clients.contains(serverUri)) {
                clients[serverUri] = client
            }
            client.referenceCount.incrementAndGet()
            client.addOnMessageListener(messageListener)
            regionClient = client
        } // end of synchronized
        // Each queue is copied and cleared before replay; subscribeTopic now sees regionClient
        // set, so replayed items go to the connection rather than back into the queue.
        val subscribeList = pendingSubscribes.toMutableList()
        pendingSubscribes.clear()
        IoTLogger.d("IoTMqttClient", "initRegionMqttClient subscribeList=" + subscribeList.size)
        subscribeList.forEach {
            subscribeTopic(it.req, it.listener!!)
        }
        val publicList = pendingPublishes.toMutableList()
        pendingPublishes.clear()
        IoTLogger.d("IoTMqttClient", "initRegionMqttClient publicList=" + publicList.size)
        publicList.forEach {
            // If a concurrent detach has cleared regionClient by this point, the publish is put
            // back in the queue instead of being lost.
            regionClient?.apply {
                publish(identityHash, it.req, it.listener)
            } ?: pendingPublishes.add(
                MqttPublishQueueItem(identityHash, it.req, it.listener)
            )
        }
    }

    /**
     * Returns at once if already attached. If the address lookup yields null, it logs and stays
     * unattached, so queued requests keep waiting.
     */
    internal suspend fun init(application: Application) {
        if (regionClient != null) {
            return
        }
        val serverAddress = if (deviceInfo == null) {
            mainServerAddressCache.value.request(mapOf<String, Any>())
        } else {
            regionServerAddressCache.value.request(mapOf("iotId" to deviceInfo.iotId))
        }
        if (serverAddress == null) {
            IoTLogger.e("IoTMqttClient", "get mqtt address error $deviceInfo")
            return
        }
        IoTLogger.d("IoTMqttClient", "mqtt address $serverAddress")
        initRegionMqttClient(application, serverAddress)
    }

    fun isConnected(): Boolean {
        if (regionClient?.isConnected() == true) {
            return true
        }
        return false
    }

    /**
     *  订阅指定主题
     *  @param req subscribe request
     */
    fun subscribeTopic(req: MqttSubscribeReq, listener: OnResultListener<Unit>) {
        // The queue holds the request with its raw topic, and formatting is applied again when it
        // is replayed.
        val topic = RegionMqttClient.formatTopic(deviceInfo, req.topic)
        val mqttReq = req.copy(topic = topic)
        if (regionClient == null) {
            // Queued requests are matched by raw topic; a duplicate replaces the queued item with
            // a copy whose listener calls the earlier listener and then the new one, so only one
            // request is sent.
            val findItem = pendingSubscribes.firstOrNull { it.req.topic == req.topic }
            IoTLogger.d("IoTMqttClient", "subscribe findItem=" + findItem)
            if (findItem == null) {
                pendingSubscribes.add(MqttSubscribeQueueItem(identityHash, req, deviceInfo, listener))
            } else {
                // The queued request answers both listeners.
                pendingSubscribes.remove(findItem)
                pendingSubscribes.add(findItem.copy(listener = object : OnResultListener<Unit> {
                    override fun onResult(result: Unit) { findItem.listener?.onResult(result); listener.onResult(result) }
                    override fun onError(error: IoTSDKError) { findItem.listener?.onError(error); listener.onError(error) }
                }))
            }
        } else {
            // Before the connection is ready a second subscribe is queued too, so its listener is answered.
            if (regionClient!!.checkSubscribed(mqttReq) == false || !regionClient!!.isConnected()) {
                regionClient?.subscribe(identityHash, mqttReq, deviceInfo, listener)
            } else {
                // Already subscribed on the shared connection, so the caller is answered at once.
                listener.onResult(Unit)
            }
            // Every attached subscribe also makes sure the query topic is subscribed, with no
            // listener attached.
            val querySubReq = MqttSubscribeReq(queryTopic)
            if (regionClient!!.checkSubscribed(querySubReq) == false) {
                // The caller's listener answers for its own topic only, so it is called once.
                regionClient?.subscribe(identityHash, querySubReq, deviceInfo, null)
            }
        }
    }

    /**
     *  取消订阅
     *  @param topic 消息topic
     */
    private fun unsubscribeTopic(topic: String, listener: OnResultListener<Unit>) {
        // When not attached, queued items with the same raw topic are dropped, and the listener is
        // not called in that case.
        val mqttTopic = RegionMqttClient.formatTopic(deviceInfo, topic)
        if (regionClient != null) {
            regionClient!!.unsubscribe(identityHash, mqttTopic, deviceInfo, listener)
        } else {
            pendingSubscribes.removeIf { it.req.topic == topic }
        }
    }

    /**
     * Adding a listener that is already present does nothing, so each listener receives a given
     * message once.
     */
    fun addOnMessageListener(listener: OnMqttMessageListener) {
        if (messageListeners.contains(listener) == false) {
            messageListeners.add(listener)
        }
    }

    fun removeOnMessageListener(listener: OnMqttMessageListener) {
        messageListeners.remove(listener)
    }

    /**
     * 设备订阅通知主题
     */
    fun subscribe(
        listener: OnResultListener<Unit>
    ) {
        // Subscribes to the topic built from the device name.
        subscribeTopic(MqttSubscribeReq(deviceInfo!!.deviceName, 0), listener)
    }

    /**
     * 设备取消订阅
     */
    fun unsubscribe(listener: OnResultListener<Unit>) {
        unsubscribeTopic(deviceInfo!!.deviceName, listener)
    }

    /**
     * Clears the queues and listeners, then detaches under the map lock. For example, with two
     * devices on one server the count goes from 2 to 1 and the connection stays up; the second
     * detach reaches 0, which disconnects it and removes it from the map.
     */
    fun finalize() {
        pendingPublishes.clear()
        pendingSubscribes.clear()
        messageListeners.clear()
        synchronized(regionClients) {
            regionClient?.also { client ->
                val count = client.referenceCount.decrementAndGet()
                // 释放消息记录
                client.clearHistory(identityHash)
                client.removeOnMessageListener(messageListener)
                if (count == 0) {
                    client.disconnect()
                    regionClients.remove(client.serverURI)
                }
            }
            regionClient = null
        }
    }

    /**
     *  停止使用MqttClient
     */
    private fun destroy() {
        pendingPublishes.clear()
        pendingSubscribes.clear()
        messageListeners.clear()
        synchronized(regionClients) {
            regionClient?.also { client ->
                val count = client.referenceCount.decrementAndGet()
                // 释放消息记录
                client.clearHistory(identityHash)
                client.removeOnMessageListener(messageListener)
                if (count == 0) {
                    client.disconnect()
                    regionClients.remove(client.serverURI)
                }
            }
            regionClient = null
        }
    }

    companion object {
        /**
         * Shared connections keyed by server URI; this map's monitor also guards the
         * reference-count changes.
         */
        private val regionClients = ConcurrentHashMap<String, RegionMqttClient>()
        private val mainServerAddressCache = lazy {
            MainMqttServerAddressCache()
        }
        /**
         * Soft references let the garbage collector reclaim an unused client under memory
         * pressure, after which getInstance creates a new one.
         */
        private val instances = ConcurrentHashMap<String, SoftReference<IoTMqttClient>>()

        private val regionServerAddressCache = lazy {
            RegionMqttServerAddressCache()
        }

        /**
         * Registered once, when the companion object is loaded. On logout it detaches every live
         * instance, then forces each remaining connection's count to 0 and disconnects it.
         */
        init {
            IoTDispatcher.on("EVENT_USER_LOGOUT", object : EventEmitter.EventCallback{
                override fun onEvent(vararg args: Any?) {
                    // do cleanup
                    instances.values.forEach {
                        it.get()?.destroy()
                    }
                    instances.clear()

                    regionClients.values.forEach {
                        it.referenceCount.set(0)
                        it.disconnect()
                    }
                    regionClients.clear()
                }

            })
        }

        /**
         * Checks once without the lock and again inside it, so two threads cannot create two
         * instances for the same iotId; a later call with the same iotId returns the existing
         * instance with its original deviceInfo.
         */
        internal fun getInstance(deviceInfo: SampleDeviceInfo): IoTMqttClient {
            var client = instances[deviceInfo.iotId]?.get()

            if (client == null) {
                synchronized(this) {
                    client = instances[deviceInfo.iotId]?.get()
                    if (client == null) {
                        client = IoTMqttClient(deviceInfo)
                        instances[deviceInfo.iotId] = SoftReference(client)
                    }
                }
            }

            return client!!
        }
    }
}
