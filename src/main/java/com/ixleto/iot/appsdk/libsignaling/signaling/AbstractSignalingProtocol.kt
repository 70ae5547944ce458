/*
 * Base for signaling channels. It owns one SigConnection, which the subclass's
 * createSignalingClient builds on an IO coroutine, and it queues sends made during connecting
 * until that attempt finishes. Each request registers a listener under method + message id and
 * starts a timeout. The request ends with whichever comes first: the matching response in
 * onMessage, the timeout, a send failure or release. Incoming requests go to
 * SignalingMsgMgr.notifyMessage and are then emitted under their method name. A generation
 * counter, bumped by connect and release, makes stale connection attempts and reconnect timers
 * give up. The lock guards client, connecting, generation and the waiting queue together.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libcommon.utils.ZipBase64Util
import com.ixleto.iot.appsdk.libsignaling.enums.ResetSignalCodeEnum
import com.ixleto.iot.appsdk.libsignaling.enums.SigCompressType
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingChannelModeItemEnum
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.enums.ThingMediaGetProtocol
import com.ixleto.iot.appsdk.libsignaling.enums.ThingMediaGetType
import com.ixleto.iot.appsdk.libsignaling.hook.SignalingConnectionListener
import com.ixleto.iot.appsdk.libsignaling.model.SignalAddressInfo
import com.ixleto.iot.appsdk.libsignaling.model.SignallingDeviceReqParams
import com.ixleto.iot.appsdk.libsignaling.model.SignallingReqSys
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp
import com.ixleto.iot.appsdk.libsignaling.util.SignalingHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import rtcx.im.sdk.Message
import rtcx.im.sdk.SigConnection
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 信令协议基类: 管理一条信令连接(SigConnection), 发送信令并按 method+id 匹配应答,
 * 把对端发来的请求按 method (服务调用为 THING_SERVICE_INVOKE.method + identifier) 分发给监听者.
 */
abstract class AbstractSignalingProtocol : BaseSignaling(), IDeviceProtocol {

    /** 等待应答的请求: key 为 method + 消息id */
    val pendingCallbacks: MutableMap<String, OnResultListener<SignallingRsp>> = ConcurrentHashMap()

    /**
     * Copy-on-write, so ConnectionListener can iterate while callers add or remove listeners;
     * addIfAbsent keeps each listener only once.
     */
    private val connectionListeners = CopyOnWriteArrayList<SignalingConnectionListener>()
    /**
     * Guards client, connecting, generation and waitingSends as one unit, so a send can't fall
     * between a connect attempt publishing client and the queue being drained.
     */
    private val lock = Any()

    // 连接建立前发送的消息, 连接建立后依次发出
    private val waitingSends = ArrayList<(SigConnection?) -> Unit>()

    /**
     * Null before the first attempt finishes, after release, after a remote close, and when
     * createSignalingClient returned null or threw.
     */
    @Volatile
    private var client: SigConnection? = null

    /**
     * True from connect until that attempt finishes or release runs; while it is true, send queues
     * instead of running.
     */
    @Volatile
    private var connecting = false

    // 每次 connect 或 release 加一, 过期的连接过程据此放弃
    @Volatile
    private var generation = 0

    /**
     * Set by init or connect; reset and the reconnect timer reconnect with it and do nothing while
     * it is null.
     */
    @Volatile
    protected var appKey: String? = null

    /**
     * Used only for the connect extra info, where null becomes an empty string.
     */
    @Volatile
    private var mobileUniqueId: String? = null

    /** 下一个发送序号, 同时用作消息id */
    val nextSendSeq: Long
        get() = SignalingHelper.getUniqueSeq()

    /** 创建信令连接, 没有可用地址时返回 null */
    abstract fun createSignalingClient(): SigConnection?

    /** 当前信令通道的类型 */
    abstract fun getCurrentChannel(): SignalingChannelModeItemEnum

    open fun getTag(): String = javaClass.simpleName

    open fun getLogTag(): String = getTag()

    fun currentLogTag(): String = getLogTag()

    /**
     * Empty by default, so getToken is empty unless a subclass overrides one of the two.
     */
    open fun getDeviceTokenKey(): String = ""

    /** 登录信令服务器的凭证 */
    open fun getToken(): String = getDeviceTokenKey()

    /** 清空缓存的信令服务器地址 */
    open fun clearSignalingCache() {}

    /** 重置信令通道时调用 */
    open fun onSignalingReset() = clearSignalingCache()

    /**
     * Only stores the values and does not connect; connect sets appKey again.
     */
    fun init(appkey: String, mobileUniqueId: String?) {
        this.appKey = appkey
        this.mobileUniqueId = mobileUniqueId
    }

    /**
     * 在 IO 线程创建并连接信令通道; 状态经 SignalingConnectionListener 通知.
     */
    fun connect(appKey: String) {
        this.appKey = appKey
        // Bumping generation under the lock invalidates any earlier attempt still running, and gen
        // is this attempt's number. Example: connect gets 3, release then makes it 4, so attempt 3
        // closes its connection and quits.
        val gen = synchronized(lock) {
            connecting = true
            ++generation
        }
        IoTLogger.i(currentLogTag(), "connect channel=${getCurrentChannel()}")
        // createSignalingClient may block, for up to 15 s in the device subclass, so it runs on
        // the IO dispatcher.
        GlobalScope.launch(Dispatchers.IO) {
            val connection = try {
                createSignalingClient()
            } catch (e: Throwable) {
                IoTLogger.e(currentLogTag(), "createSignalingClient failed", e)
                null
            }
            val waiting = synchronized(lock) {
                // A newer connect or release ran in the meantime: this connection is closed and
                // waitingSends is left for the newer attempt.
                if (gen != generation) {
                    connection?.close()
                    return@launch
                }
                connecting = false
                client = connection
                // Publishing client and taking the queue in one locked step means later sends go
                // straight to client instead of queueing.
                ArrayList(waitingSends).also { waitingSends.clear() }
            }
            if (connection == null) {
                IoTLogger.w(currentLogTag(), "no signaling client")
            } else {
                connection.setConnectTimeout(IoTUserInfoCenter.signalingConnectTimeout)
                // The listener carries gen, so callbacks from an old connection can't start
                // reconnects for a newer one.
                connection.setListener(ConnectionListener(gen))
                connection.connect(
                    getToken(),
                    SignalingHelper.generateExtraInfo(appKey, mobileUniqueId ?: "")
                )
            }
            // Queued actions run once connect has been called, without waiting for onOpen; with a
            // null connection, each one fails its request at once.
            waiting.forEach { it(connection) }
        }
    }

    /**
     * 断开信令通道, 等待中的请求以错误结束.
     */
    fun release() {
        val connection = synchronized(lock) {
            // Invalidates any running connect attempt and any pending reconnect timer.
            generation++
            connecting = false
            // Takes client out under the lock; the close happens outside it.
            client.also { client = null }
        }
        connection?.close()
        // Copies the keys because failPending removes entries from the map during the loop.
        val keys = ArrayList(pendingCallbacks.keys)
        for (key in keys) {
            failPending(key, IoTSDKError(-1, "signaling released"))
        }
    }

    /**
     * 重置信令通道: 清空缓存后重新连接.
     */
    fun reset(code: ResetSignalCodeEnum) {
        IoTLogger.i(currentLogTag(), "reset $code")
        // Clears cached server addresses before release and connect, so the new attempt does not
        // reuse them.
        onSignalingReset()
        release()
        // Reconnects only if init or connect has ever set an appKey.
        appKey?.let { connect(it) }
    }

    /**
     * False when there is no client, including while a connect attempt is still running.
     */
    fun isConnected(): Boolean = client?.isOpen == true

    fun addConnectionMessageListener(listener: SignalingConnectionListener): Boolean {
        return connectionListeners.addIfAbsent(listener)
    }

    fun removeConnectionMessageListener(listener: SignalingConnectionListener) {
        connectionListeners.remove(listener)
    }

    /**
     * 没有连接也不在连接中时发送消息: 返回 true 表示已开始连接, 消息等连接建立后发出.
     */
    protected open fun connectFor(dstUserId: String): Boolean = false

    /**
     * 发送一条信令, 在 timeoutMs 内等待 key 对应的应答.
     *
     * @param qos      送达等级
     * @param msgType  消息类型
     * @param cmdId    指令号
     * @param seq      序号
     * @param dstUserId 接收方 (设备为 productKey+deviceName)
     * @param payload  信令 JSON
     * @param key      method + 消息id
     */
    fun sendMessageCallback(
        qos: Int,
        msgType: Int,
        cmdId: Int,
        seq: Long,
        dstUserId: String,
        payload: ByteArray,
        timeoutMs: Int,
        key: String,
        listener: OnResultListener<SignallingRsp>
    ) {
        // Registered before sending, so even a fast response finds its listener.
        pendingCallbacks[key] = listener
        // onMessage emits the matching response under this same key.
        on(key, SendMessageCallbackListener(cmdId, listener, this, key))
        // The timer always fires; if the response already arrived, the key is gone and failPending
        // does nothing.
        GlobalScope.launch {
            delay(timeoutMs.toLong())
            failPending(key, IoTSDKError(-1, "signaling response timeout, $key"))
        }
        send(dstUserId) { connection ->
            if (connection == null || connection.sendMessage(qos, msgType, cmdId, seq, dstUserId, payload) != 0) {
                failPending(key, IoTSDKError(-1, "signaling not connected"))
            }
        }
    }

    private fun send(dstUserId: String, action: (SigConnection?) -> Unit) {
        val connection = synchronized(lock) {
            // Queues only when there is no client and a connect is running or connectFor starts
            // one. Otherwise the action runs now, and a null client fails it straight away.
            // connectFor runs under the lock, and its connect call re-enters the lock, which
            // Kotlin's synchronized allows.
            if (client == null && (connecting || connectFor(dstUserId))) {
                waitingSends.add(action)
                return
            }
            client
        }
        action(connection)
    }

    private fun failPending(key: String, error: IoTSDKError) {
        // Removing the key first makes success and failure exclusive: whichever path removes it
        // wins, and the other finds nothing.
        val listener = pendingCallbacks.remove(key) ?: return
        off(key)
        listener.onError(error)
    }

    /** 收到应答后, 在回调调用者之前 */
    fun handleResponse(cmdId: Int, response: SignallingRsp) {
        IoTLogger.d(currentLogTag(), "response cmdId=$cmdId id=${response.id} code=${response.code}")
    }

    private fun request(
        productKey: String,
        deviceName: String,
        lensId: Int,
        method: String,
        cmdId: Int,
        params: Map<String, Any?>?,
        sys: SignallingReqSys?,
        timeoutMs: Int,
        listener: OnResultListener<SignallingRsp>?
    ) {
        // seq serves both as the frame sequence number and, as a string, as the id given to
        // buildSignallingReqParams.
        val seq = nextSendSeq
        val reqParams = BaseSignaling.buildSignallingReqParams(
            productKey, deviceName, lensId, seq.toString(), method, params, sys
        )
        val json = JsonUtils.toJsonString(reqParams)
        IoTLogger.d(currentLogTag(), "send $method: $json")
        // qos 0 and msgType 1 are fixed for every request. The receiver is productKey +
        // deviceName, e.g. "pk1" + "cam01" gives "pk1cam01". The key is method + id, such as
        // "thing.service.StartVod42".
        sendMessageCallback(
            0, 1, cmdId, seq, productKey + deviceName, json.toByteArray(), timeoutMs,
            method + reqParams.id,
            listener ?: object : OnResultListener<SignallingRsp> {
                override fun onResult(result: SignallingRsp) {}
                override fun onError(error: IoTSDKError) {
                    IoTLogger.w(currentLogTag(), "$method failed: $error")
                }
            }
        )
    }

    override fun invokeThingService(
        compressAck: Int,
        productKey: String,
        deviceName: String,
        lensId: Int,
        identifier: String,
        params: Map<String, Any?>?,
        onResultListener: OnResultListener<SignallingRsp>?,
        timeout: Int?
    ) {
        val invoke = SignalingCmdDef.THING_SERVICE_INVOKE
        // The method is the prefix plus identifier, the timeout defaults to 30000 ms, and sys
        // carries ack 0 and the caller's compressAck.
        request(
            productKey, deviceName, lensId, invoke.method + identifier, invoke.reqCmdId, params,
            SignallingReqSys(0, compressAck), timeout ?: 30000, onResultListener
        )
    }

    override fun getMediaInfo(
        productKey: String,
        deviceName: String,
        lensId: Int,
        playType: ThingMediaGetType,
        protocolEnum: ThingMediaGetProtocol,
        sdp: String?,
        stream: String?,
        streamChannelId: Int?,
        videoCodec: String?,
        audioCodec: String?,
        onResultListener: OnResultListener<SignallingRsp>
    ) {
        // Delegates to getMediaInfoCoroutine with the arguments in a different order.
        getMediaInfoCoroutine(
            playType, protocolEnum, videoCodec, audioCodec, stream, streamChannelId, sdp,
            productKey, deviceName, lensId, onResultListener
        )
    }

    override fun sendMessageC2S(
        productKey: String,
        deviceName: String,
        lensId: Int,
        signalingCmdDef: SignalingCmdDef,
        params: Map<String, Any?>?,
        listener: OnResultListener<SignallingRsp>?
    ) {
        // Uses a fixed 20000 ms timeout and no sys block, unlike invokeThingService.
        request(
            productKey, deviceName, lensId, signalingCmdDef.method, signalingCmdDef.reqCmdId, params, null, 20000, listener
        )
    }

    /**
     * 服务端下发的地址 ("tcp://ip:port", 多个以逗号分隔) 转为连接所需的地址 JSON
     */
    fun formatSignalingAddress(addresses: String): String {
        val list = addresses.split(',').map { it.trim() }.filter { it.isNotEmpty() }.map {
            val proto = it.substringBefore("://", "tcp")
            val hostPort = it.substringAfter("://")
            SignalAddressInfo(proto, hostPort.substringBeforeLast(':'), hostPort.substringAfterLast(':', "80").toIntOrNull())
        }
        return formatAddressInfo(JsonUtils.toJsonString(list))
    }

    /**
     * 地址 JSON 列表规整为连接所需的形式, 端口缺省为 80
     */
    fun formatAddressInfo(addressInfo: String): String {
        // Input that can't be parsed gives "[]"; each item keeps only proto, ip and port, and a
        // missing port becomes 80.
        val list = JsonUtils.parseArray(addressInfo) ?: return "[]"
        return JsonUtils.toJsonString(list.map {
            val item = it as JSONObject
            mapOf("proto" to item.getString("proto"), "ip" to item.getString("ip"), "port" to (item.getInteger("port") ?: 80))
        })
    }

    private fun onMessage(message: Message) {
        // The payload bytes are read as text, and frames that don't parse as JSON are dropped.
        val json = JsonUtils.parseJson(String(message.payload)) ?: return
        // A frame with code and no params is treated as a response; anything else is treated as an
        // incoming request.
        if (json.containsKey("code") && !json.containsKey("params")) {
            val rsp = SignallingRsp(
                json.getString("id") ?: "", json.getInteger("code"), json.getString("method") ?: "",
                json.getString("message"), unzip(json.get("data"))
            )
            // Same key shape as sendMessageCallback: method + id.
            val key = rsp.method + rsp.id
            // Taken out before the answer is told, so a release or timeout meanwhile can't fail it too.
            if (pendingCallbacks.remove(key) != null) {
                // emit comes before off, so the listener registered in sendMessageCallback still
                // receives this response.
                emit(key, rsp)
                off(key)
            }
            // Responses with no pending request, because it timed out or was released, are
            // dropped.
            return
        }
        // Requests with no method are dropped.
        val method = json.getString("method") ?: return
        val params = json.getJSONObject("params")
        val reqParams = SignallingDeviceReqParams(
            json.getString("id") ?: "",
            method,
            params?.let { LinkedHashMap<String, Any>(it) },
            json.getJSONObject("sys")?.let { SignallingReqSys(it.getIntValue("ack"), it.getInteger("compressAck")) }
        )
        // productKey, deviceName and lensId come from the top level of the frame; lensId is 0 when
        // it is absent.
        reqParams.productKey = json.getString("productKey")
        reqParams.deviceName = json.getString("deviceName")
        reqParams.lensId = json.getIntValue("lensId")
        IoTLogger.d(currentLogTag(), "receive $method ${message.cmdId}")
        // Goes to SignalingMsgMgr first, then is emitted under the method name to listeners
        // registered with on.
        SignalingMsgMgr.notifyMessage(reqParams, message)
        emit(method, reqParams)
    }

    // 压缩的应答数据 {compress, compressData} 还原为 JSON
    private fun unzip(data: Any?): Any? {
        // Non-object data is returned unchanged, and so is any object whose compress is not 1.
        val obj = data as? JSONObject ?: return data
        if (obj.getInteger("compress") != SigCompressType.ZIP_BASE64.type) return data
        // compressData is decompressed by ZipBase64Util and parsed as JSON, which may give null.
        return JsonUtils.parseJson(ZipBase64Util.decompress(obj.getString("compressData")))
    }

    /**
     * gen ties this listener to the connect attempt that created it.
     */
    private inner class ConnectionListener(private val gen: Int) : SigConnection.Listener {
        override fun onOpen(status: Int, message: String?) {
            IoTLogger.i(currentLogTag(), "onOpen $status $message")
            connectionListeners.forEach { it.onOpen(status, message) }
        }

        override fun onClose(code: Int, reason: String?, remote: Boolean) {
            IoTLogger.w(currentLogTag(), "onClose $code $reason remote=$remote")
            connectionListeners.forEach { it.onClose(code, reason, remote) }
            // 被动断开时按配置的间隔重连
            if (remote && gen == generation) {
                // The check is repeated under the lock, so a connect or release that raced in is
                // not undone by clearing client.
                synchronized(lock) { if (gen == generation) client = null }
                GlobalScope.launch {
                    // The interval is configured in seconds, so a setting of 5 waits 5000 ms.
                    delay(IoTUserInfoCenter.signalingReconnectInterval * 1000L)
                    val key = appKey
                    // A connect or release during the delay changes generation and cancels this
                    // reconnect.
                    if (gen == generation && key != null) connect(key)
                }
            }
        }

        override fun onMessage(message: Message) {
            // Exceptions from parsing or from listeners are logged here instead of propagating
            // into SigConnection's callback.
            try {
                this@AbstractSignalingProtocol.onMessage(message)
            } catch (e: Throwable) {
                IoTLogger.e(currentLogTag(), "handle message failed", e)
            }
        }
    }
}
