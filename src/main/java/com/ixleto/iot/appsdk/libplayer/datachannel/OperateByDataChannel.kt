/*
 * Queues device control commands and sends them over a signalling data channel, pacing the sends
 * and optionally waiting for a response to each one. Commands enter through sendCmdData. It can
 * register a one-shot response callback with a timeout, then adds an item with an expiry time to
 * sendQueue. After that it either drains the queue or creates the channel. sendQueuedCommands
 * takes at most one item per call and then reschedules itself on a coroutine, so draining goes on
 * until the queue is empty. Responses from the channel are emitted under method plus id, which is
 * the key that was registered when the command was sent.
 */
package com.ixleto.iot.appsdk.libplayer.datachannel

import android.content.Context

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libplayer.model.DataChannelParams
import com.ixleto.iot.appsdk.libplayer.model.IoTDeviceInfo
import com.ixleto.iot.appsdk.libsignaling.model.SignallingDeviceReqParams
import com.ixleto.iot.appsdk.libsignaling.model.SignallingReqParams
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceSDKAbilityEnum

import java.util.concurrent.ConcurrentLinkedQueue

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * @brief 设备控制命令通过数据通道发送。
 */
open class OperateByDataChannel(
    private val context: Context,
    val deviceInfo: IoTDeviceInfo,
    private val sendControlInternal: Long = 50,
    private val sendDataTimeout: Int = 30 * 1000,
    private val retryMax: Int = 1,
    private val sendControlQueueSizeMax: Int,
    private val dataChannelParams: DataChannelParams?
) : IIoTDataChannel, IoTOnDataChannelListener {

    /**
     * Passes -1 as the queue cap, which turns the cap off because the check in sendCmdData
     * requires a value above 0. It also passes null channel params.
     */
    @JvmOverloads
    constructor(
        context: Context,
        deviceInfo: IoTDeviceInfo,
        sendControlInternal: Long = 50,
        sendDataTimeout: Int = 30 * 1000,
        retryMax: Int = 1
    ) : this(context, deviceInfo, sendControlInternal, sendDataTimeout, retryMax, -1, null)

    companion object {
        private const val tag = "OperateByDataChannel"
    }

    /**
     * expired is an absolute millisecond timestamp. eventKey is non-null only when a response
     * callback was registered for this item.
     */
    private data class SendQueueItem(
        val businessBatchId: String,
        val cmdId: Int,
        val reqParams: SignallingReqParams?,
        val listener: OnResultListener<DataChanelSigRsp>?,
        val eventKey: String?,
        val expired: Long,
        val data: ByteArray?
    )

    /**
     * Set to null by destroyChannel and rebuilt by createChannel, while timer coroutines read it
     * in sendQueuedCommands.
     */
    @Volatile
    private var sigCmdDataChannel: SigCmdDataChannel? = null

    private var dataChannelListener: IoTOnDataChannelListener? = null
    private val innerSignalDataChannelListener = object : OnSignalDataChannelListener {
        // Inbound device requests are emitted under their bare method name, on the same child
        // thread.
        override fun onReceiveData(data: SignallingDeviceReqParams, body: ByteArray) {
            eventEmitter.emit(EventEmitter.EmitInThreadModeEnum.SameChildThread, data.method, data, body)
        }

        override fun onResponseData(data: SignallingRsp, body: ByteArray) {
            // The key is method followed by id. For example, method "getInfo" with id 7 gives
            // "getInfo7", which matches the key that once() registered in sendCmdData.
            eventEmitter.emit("${data.method}${data.id}", data, body)
        }

    }
    val eventEmitter: EventEmitter by lazy { EventEmitter() }

    private val sendQueue = ConcurrentLinkedQueue<SendQueueItem>()

    private val waitingQueue = ConcurrentLinkedQueue<SendQueueItem>()

    /**
     * Time of the last poll; it spaces sends at least sendControlInternal ms apart.
     */
    @Volatile
    private var lastSendTime = 0L

    fun sendQueuedCommands() {
        synchronized(this) {
            if (sendQueue.isEmpty()) {
                return
            }
            if (isValidChannel()) {
                val now = System.currentTimeMillis()
                // With an interval of 50, a last send at 1000 and now at 1030, nothing is sent;
                // the call rescheduled for about 1080 sends the next item.
                if (now - lastSendTime > sendControlInternal) {
                    lastSendTime = now
                    val queueItem = sendQueue.poll()
                    queueItem?.let {
                        IoTLogger.i(
                            tag,
                            "${deviceInfo.deviceName} realSendCmdData queueSize=${sendQueue.size} " +
                                    "${it.businessBatchId} ${it.cmdId} ${JsonUtils.toJsonString(it.reqParams)} ${it.data?.size} $this"
                        )
                        // 消息时效性判断
                        if (it.expired > now) {
                            val code = sigCmdDataChannel?.sendSigCmdData(it.businessBatchId, it.cmdId, it.data, it.reqParams)
                            // On a channel send timeout, the whole queue is cleared and an error
                            // state is reported. Only the current item's response key and listener
                            // are notified; the other cleared items are not.
                            if (code == SigCmdDataChannel.POLARISRtcErrorCode.POLARIS_RTC_RES_DATA_CHANNEL_TIMEOUT.code) {
                                sendQueue.clear()
                                onStatusChange(
                                    DataChannelStateEnum.STATE_ERROR,
                                    ErrorCode.DATA_CHANNEL_SEND_TIMEOUT.code
                                )
                                it.eventKey?.let {
                                    eventEmitter.off(it)
                                }
                                it.listener?.onError(IoTSDKError(ErrorCode.DATA_CHANNEL_SEND_TIMEOUT))
                            }
                        }
                    }
                }
            }
            // This runs even when the channel is invalid or the interval has not yet passed, so
            // the queue keeps being polled. coerceAtLeast(1) keeps the delay positive when the
            // interval is 0.
            GlobalScope.launch {
                // interchange thread
                delay(sendControlInternal.coerceAtLeast(1))
                sendQueuedCommands()
            }
        }
    }

    /**
     * @brief 注册事件。
     *
     * @param name 事件名称。
     * @param callback 事件回调。
     */
    fun registerEventListener(name: String, callback: EventEmitter.EventCallback) {
        eventEmitter.on(name, callback)
    }

    /**
     * @brief 创建数据通道。
     */
    fun createChannel() {
        // Returns early if a channel already exists, so repeated calls do not create a second
        // channel.
        if (sigCmdDataChannel != null) {
            return
        }

        sigCmdDataChannel = SigCmdDataChannel(
            context, deviceInfo,
            retryMax, sendDataTimeout, dataChannelParams
        )
        sigCmdDataChannel?.setOnDataChannelListener(this)
        sigCmdDataChannel?.setOnSignalDataChannelListener(innerSignalDataChannelListener)
        IoTLogger.i(tag, "${deviceInfo.deviceName} createChannel $sigCmdDataChannel $this")
    }

    /**
     * @brief 主动销毁数据通道。销毁后可以调用 createChannel 再次创建数据通道。
     */
    fun destroyChannel() {
        IoTLogger.d(tag, "${deviceInfo.deviceName} destroyChannel $this")
        // Only acts when a channel exists; afterwards createChannel can build a fresh instance.
        sigCmdDataChannel?.apply {
            destroy()
            sigCmdDataChannel = null
        }
    }

    /**
     * @brief 销毁。销毁后 OperateByDataChannel 无法再使用。
     */
    override fun destroy() {
        IoTLogger.i(tag, "${deviceInfo.deviceName} destroy $this")
        destroyChannel()
        // Pending items are dropped and all emitter listeners removed without calling any result
        // listener.
        sendQueue.clear()
        waitingQueue.clear()
        eventEmitter.off()
    }

    /**
     * Runs destroy when the object is garbage collected, which also tears down the channel.
     */
    protected fun finalize() {
        IoTLogger.i(tag, "${deviceInfo.deviceName} finalize $this")
        destroy()
    }

    override fun isConnecting(): Boolean {
        return sigCmdDataChannel?.isConnecting() == true
    }

    override fun isSupport(): Boolean {
        return deviceInfo.isSupportSDKAbility(DeviceSDKAbilityEnum.SDK_ABILITY_DATA_CHANNEL)
    }

    override fun isValidChannel(): Boolean {
        return sigCmdDataChannel?.isValidChannel() == true
    }

    override fun onData(cmdId: Int, body: ByteArray) {
        dataChannelListener?.onData(cmdId, body)
    }

    override fun onDataBuffered(previousAmount: Long) {
        dataChannelListener?.onDataBuffered(previousAmount)
    }

    override fun onStatusChange(status: DataChannelStateEnum, code: Int) {
        // When an external listener is set, the status is only forwarded, and the queue is not
        // resumed from here.
        if (dataChannelListener != null) {
            dataChannelListener?.onStatusChange(status, code)
            return
        }
        // On success, items in waitingQueue move to sendQueue and draining starts.
        if (status == DataChannelStateEnum.STATE_SUCCESS) {
            sendQueue.addAll(waitingQueue)
            waitingQueue.clear()
            sendQueuedCommands()
        }
    }

    @Throws(IoTSDKError::class)
    fun sendCmdData(businessBatchId: String, cmdId: Int, data: ByteArray) {
        IoTLogger.d(tag, "${deviceInfo.deviceName} sendCmdData cmdId=$cmdId size=${data.size} $this")
        // Public sends accept cmdId 1 to 1000 and at most 131072 bytes. No request params are
        // passed, so no response is awaited.
        if (cmdId !in 1..1000) {
            throw IoTSDKError(ErrorCode.DATA_CHANNEL_CMD_ERROR)
        }
        if (data.size > 128 * 1024) {
            throw IoTSDKError(ErrorCode.DATA_CHANNEL_DATA_SIZE_ERROR)
        }
        sendCmdData(businessBatchId, cmdId, null, data, null)
    }

    internal fun sendCmdData(
        businessBatchId: String,
        cmdId: Int,
        reqParams: SignallingReqParams?,
        data: ByteArray?,
        onResultListener: OnResultListener<DataChanelSigRsp>?,
        timeoutMs: Long = 20000
    ) {
        // A key is produced only when both reqParams and a result listener are given.
        val eventKey: String? = reqParams?.let {
            if (onResultListener != null) {
                // 命令等待事件
                val key = "${it.method}${it.id}"
                IoTLogger.d(tag, "${deviceInfo.deviceName} sendMessageCallback eventKey=$key timeoutMs=$timeoutMs")
                val listener = object : EventEmitter.EventCallback {
                    override fun onEvent(vararg args: Any?) {
                        // Empty args yield a null response. A missing or non-byte second argument
                        // becomes an empty body.
                        val isTimeout = args.isEmpty()
                        val res = if (!isTimeout) {
                            args.firstOrNull() as? SignallingRsp
                        } else {
                            null
                        }
                        val body = if (args.size > 1) {
                            args[1] as? ByteArray
                        } else {
                            null
                        }
                        onResultListener.onResult(
                            DataChanelSigRsp(
                                res, body ?: byteArrayOf()
                            )
                        )
                    }
                }
                val timeoutTask = object : EventEmitter.EventTimeoutTask {
                    override fun getTimeout(): Long = timeoutMs
                    override fun runTask() {
                        onResultListener.onError(IoTSDKError(ErrorCode.DATA_CHANNEL_RSP_TIMEOUT))
                    }
                }
                // once() fires the callback a single time; if no response arrives within
                // timeoutMs, the timeout task reports DATA_CHANNEL_RSP_TIMEOUT.
                eventEmitter.once(key, listener, timeoutTask)
                key
            } else {
                null
            }
        }

        // 队列上限只限制无需等待响应的命令
        if (eventKey == null && sendControlQueueSizeMax > 0 && sendQueue.size > sendControlQueueSizeMax) {
            val item = sendQueue.poll()
            item?.eventKey?.let { key ->
                eventEmitter.off(key)
            }
            item?.listener?.onError(IoTSDKError(ErrorCode.DATA_CHANNEL_QUEUE_REACH_MAX))
        }
        // expired is the current time plus timeoutMs, so by default an item must be sent within
        // 20000 ms or it is discarded.
        val queueItem = SendQueueItem(
            businessBatchId,
            cmdId,
            reqParams,
            onResultListener,
            eventKey,
            System.currentTimeMillis() + timeoutMs,
            data
        )
        sendQueue.add(queueItem)
        // If the channel is not valid, the item stays queued and a channel is created. Draining
        // resumes when a success status arrives and no external listener is set.
        if (sigCmdDataChannel?.isValidChannel() == true) {
            IoTLogger.i(
                tag,
                "${deviceInfo.deviceName} sendCmdData $businessBatchId $cmdId ${JsonUtils.toJsonString(reqParams)} ${data?.size} $this"
            )
            sendQueuedCommands()
        } else {
            IoTLogger.d(
                tag,
                "${deviceInfo.deviceName} sendCmdData wait connect $businessBatchId $cmdId ${reqParams?.id} ${data?.size} $this"
            )
            createChannel()
        }
    }

    /**
     * Setting a listener creates the channel. From then on, status changes go to this listener
     * instead of resuming the queue.
     */
    override fun setOnDataChannelListener(onDataChannelListener: IoTOnDataChannelListener) {
        this.dataChannelListener = onDataChannelListener
        createChannel()
    }
}
