/*
 * Construction starts connect(), which on an IO coroutine borrows a stream channel from
 * DataChannelMgr, attaches this object to it and asks the device for a data channel. The result
 * comes back through onDataChannelStatus, called from the stream channel's OnStatus. Success sets
 * opened, which gates sendSigCmdData. Failure releases the channel and reconnects up to retryMax
 * times. Incoming frames reach onData from the same stream channel and are split into device
 * responses, device requests and plain data. destroy sets destroyed so that a late connect
 * releases whatever channel it got.
 */
package com.ixleto.iot.appsdk.libplayer.datachannel

import android.content.Context
import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libplayer.enums.ChannelModeEnum
import com.ixleto.iot.appsdk.libplayer.model.DataChannelParams
import com.ixleto.iot.appsdk.libplayer.model.IoTDeviceInfo
import com.ixleto.iot.appsdk.libplayer.rtc.IoTRtcPlayerStreamChannel
import com.ixleto.iot.appsdk.libsignaling.model.SignallingDeviceReqParams
import com.ixleto.iot.appsdk.libsignaling.model.SignallingReqParams
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.webrtc.rtcx.polarisrtcsdk.POLARISRtStreamChanModule

/**
 * 信令命令数据通道：从 DataChannelMgr 取一个带数据通道的推拉流通道（P2P 优先，其次 CMS），请设备建立数据通道，
 * 再经它收发命令。一帧数据的 param 为信令请求或响应的 JSON（纯数据时为空），config 为透传的 body。
 */
internal class SigCmdDataChannel(
    private val context: Context,
    private val deviceInfo: IoTDeviceInfo,
    private val retryMax: Int,
    private val sendDataTimeout: Int,
    private val dataChannelParams: DataChannelParams?
) : IIoTDataChannel, OnDataChannelListener {

    /**
     * Library result codes returned by sendSigCmdData and used in error reports; any other code is
     * passed through from the library.
     */
    enum class POLARISRtcErrorCode(val code: Int) {
        POLARIS_RTC_RES_CHANNEL_NULL(POLARISRtStreamChanModule.POLARIS_RTC_RES_CHANNEL_NULL),
        POLARIS_RTC_RES_DATA_CHANNEL_NOT_CREATED(POLARISRtStreamChanModule.POLARIS_RTC_RES_DATA_CHANNEL_NOT_CREATED),
        POLARIS_RTC_RES_DATA_CHANNEL_RETRY(POLARISRtStreamChanModule.POLARIS_RTC_RES_DATA_CHANNEL_RETRY),
        POLARIS_RTC_RES_DATA_CHANNEL_TIMEOUT(POLARISRtStreamChanModule.POLARIS_RTC_RES_DATA_CHANNEL_TIMEOUT)
    }

    companion object {
        private const val TAG = "SigCmdDataChannel"
    }

    /**
     * Volatile so the getters and sendSigCmdData can read it without taking the monitor.
     */
    @Volatile
    private var channel: IoTRtcPlayerStreamChannel? = null

    @Volatile
    private var opened = false

    @Volatile
    private var connecting = false

    @Volatile
    private var destroyed = false

    /**
     * Reset to 0 on each successful opening, so retryMax bounds consecutive failures.
     */
    private var retryCount = 0
    private var dataChannelListener: IoTOnDataChannelListener? = null
    private var signalDataChannelListener: OnSignalDataChannelListener? = null

    init {
        connect()
    }

    private fun connect() {
        // Stays true until onDataChannelStatus reports either outcome.
        connecting = true
        GlobalScope.launch(Dispatchers.IO) {
            // P2P is tried first only when the device supports it, with CMS as the fallback. A
            // device without P2P gets one CMS attempt, and a null there counts as a failure.
            val mode = if (deviceInfo.isSupportP2P()) ChannelModeEnum.P2P else ChannelModeEnum.CMS
            val dataChannel = DataChannelMgr.getChannel(context, deviceInfo, dataChannelParams, mode)
                ?: if (mode == ChannelModeEnum.P2P) {
                    DataChannelMgr.getChannel(context, deviceInfo, dataChannelParams, ChannelModeEnum.CMS)
                } else {
                    null
                }
            // A channel obtained after destroy is returned at once. onDataChannelStatus then
            // ignores the failure because destroyed is set; otherwise the failure counts toward a
            // retry.
            if (dataChannel == null || destroyed) {
                dataChannel?.let { DataChannelMgr.releaseChannel(it) }
                onDataChannelStatus(false)
                return@launch
            }
            IoTLogger.i(TAG, "${deviceInfo.deviceName} connect ${dataChannel.channelMode} handle=${dataChannel.handle} $this")
            // Shares the monitor with destroy, so a channel is never attached after destroy has
            // released.
            synchronized(this@SigCmdDataChannel) {
                if (destroyed) {
                    DataChannelMgr.releaseChannel(dataChannel)
                    return@launch
                }
                channel = dataChannel
                dataChannel.addDataChannel(this@SigCmdDataChannel)
            }
            // 新建的 CMS 通道由数据通道自己启动；P2P 通道由 DataChannelMgr 启动或已在使用中
            if (dataChannel.channelMode == ChannelModeEnum.CMS && dataChannel.dataChannelParentCount == 1) {
                // Started only when this is the sole data channel user of a CMS channel.
                dataChannel.startRtc()
            }
            // A 200 reply only means the request was accepted; the opening itself arrives later
            // through onDataChannelStatus(true).
            dataChannel.createDataChannel(object : OnResultListener<SignallingRsp> {
                override fun onResult(result: SignallingRsp) {
                    if (result.code != 200) {
                        onDataChannelStatus(false)
                    }
                }

                override fun onError(error: IoTSDKError) {
                    onDataChannelStatus(false)
                }
            })
        }
    }

    /**
     * 数据通道打开或失败；失败时在 retryMax 次内重新建立
     */
    @Synchronized
    fun onDataChannelStatus(isOpened: Boolean) {
        // Ignores every call after destroy and any repeated open; each failure still counts.
        if (destroyed || (isOpened && opened)) {
            return
        }
        IoTLogger.i(TAG, "${deviceInfo.deviceName} onDataChannelStatus opened=$isOpened $this")
        opened = isOpened
        connecting = false
        if (isOpened) {
            retryCount = 0
            // Held back until the signal listener is set; setOnSignalDataChannelListener reports
            // it at that point.
            if (signalDataChannelListener != null) dataChannelListener?.onStatusChange(DataChannelStateEnum.STATE_SUCCESS, 0)
            return
        }
        releaseChannel()
        // With retryMax 2, the first and second failures reconnect, and the third reports
        // STATE_ERROR with the NOT_CREATED code.
        if (retryCount < retryMax) {
            retryCount++
            connect()
            return
        }
        dataChannelListener?.onStatusChange(
            DataChannelStateEnum.STATE_ERROR,
            POLARISRtcErrorCode.POLARIS_RTC_RES_DATA_CHANNEL_NOT_CREATED.code
        )
    }

    /**
     * The channel starts opening in the constructor, before its owner has set the listeners (the
     * signal listener last); an opening is told once both are there, so no answer goes unheard.
     */
    @Synchronized
    fun setOnSignalDataChannelListener(listener: OnSignalDataChannelListener) {
        signalDataChannelListener = listener
        if (opened) dataChannelListener?.onStatusChange(DataChannelStateEnum.STATE_SUCCESS, 0)
    }

    override fun setOnDataChannelListener(onDataChannelListener: IoTOnDataChannelListener) {
        dataChannelListener = onDataChannelListener
    }

    /**
     * 发送一帧；通道重试时在 sendDataTimeout 内再试
     */
    fun sendSigCmdData(batchId: String, cmdId: Int, data: ByteArray?, req: SignallingReqParams?): Int {
        // No send is attempted without an attached, opened channel, and each of these cases
        // returns its own code.
        val dataChannel = channel ?: return POLARISRtcErrorCode.POLARIS_RTC_RES_CHANNEL_NULL.code
        if (!opened) {
            return POLARISRtcErrorCode.POLARIS_RTC_RES_DATA_CHANNEL_NOT_CREATED.code
        }
        val param = req?.let { JsonUtils.toJsonString(it).toByteArray() } ?: ByteArray(0)
        // While the library answers RETRY, this polls every 10 ms on the caller's thread until
        // sendDataTimeout ms pass. With 100 ms that is about ten tries before TIMEOUT is returned.
        val deadline = System.currentTimeMillis() + sendDataTimeout
        var code = dataChannel.sendData(cmdId.toShort(), param, data ?: ByteArray(0), 0)
        while (code == POLARISRtcErrorCode.POLARIS_RTC_RES_DATA_CHANNEL_RETRY.code) {
            if (System.currentTimeMillis() >= deadline) {
                code = POLARISRtcErrorCode.POLARIS_RTC_RES_DATA_CHANNEL_TIMEOUT.code
                break
            }
            Thread.sleep(10)
            code = dataChannel.sendData(cmdId.toShort(), param, data ?: ByteArray(0), 0)
        }
        IoTLogger.d(TAG, "${deviceInfo.deviceName} sendSigCmdData $batchId cmdId=$cmdId code=$code")
        return code
    }

    /**
     * param 为信令 JSON 时按有无 code 分为设备响应和设备请求，否则是纯数据
     */
    override fun onData(cmdId: Int, body: ByteArray, extra: ByteArray) {
        // body carries the signalling JSON and extra carries the binary data. An empty body, or
        // JSON with no method, is treated as plain data.
        val json: JSONObject? = if (body.isEmpty()) null else JsonUtils.parseJson(String(body))
        val method = json?.getString("method")
        if (json == null || method == null) {
            dataChannelListener?.onData(cmdId, extra)
            return
        }
        // A code field marks a device response; without one, the frame is a request from the
        // device.
        if (json.containsKey("code")) {
            val rsp = SignallingRsp(json.getString("id") ?: "", json.getInteger("code"), method, json.getString("message"), json.get("data"))
            signalDataChannelListener?.onResponseData(rsp, extra)
        } else {
            @Suppress("UNCHECKED_CAST")
            val req = SignallingDeviceReqParams(json.getString("id") ?: "", method, json.getJSONObject("params") as Map<String, Any>?)
            // A missing productKey or deviceName falls back to this device's value.
            req.productKey = json.getString("productKey") ?: deviceInfo.productKey
            req.deviceName = json.getString("deviceName") ?: deviceInfo.deviceName
            signalDataChannelListener?.onReceiveData(req, extra)
        }
    }

    override fun onDataBuffered(previousAmount: Long) {
        dataChannelListener?.onDataBuffered(previousAmount)
    }

    override fun isSupport(): Boolean = true

    /**
     * False while connecting, after a failure and after destroy.
     */
    override fun isValidChannel(): Boolean = opened && channel != null

    override fun isConnecting(): Boolean = connecting

    /**
     * Clears the field before detaching, and does nothing when no channel is held, so a second
     * call has no effect.
     */
    private fun releaseChannel() {
        channel?.let {
            channel = null
            it.removeDataChannel(this)
            DataChannelMgr.releaseChannel(it)
        }
    }

    @Synchronized
    override fun destroy() {
        IoTLogger.i(TAG, "${deviceInfo.deviceName} destroy $this")
        // Set under the monitor, so connect's locked check sees it and releases a channel that
        // arrives late.
        destroyed = true
        opened = false
        connecting = false
        releaseChannel()
    }
}
