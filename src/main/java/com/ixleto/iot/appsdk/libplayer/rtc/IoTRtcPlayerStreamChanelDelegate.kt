/*
 * Relays WebRTC signaling between an RTC stream channel and a device, in both directions, through
 * the signaling protocol. Outgoing channel commands in sendMessage and the local SDP in
 * doChangeSdp become thing-service or media-info requests. Incoming device messages arrive through
 * onEvent, are checked against the stream and data-channel names recorded by earlier outgoing
 * calls, and are forwarded to the channel with renamed keys. Failures are reported to the player
 * listener as numeric error states. After release() both the channel and the listener are null, so
 * late responses and messages are dropped.
 */
package com.ixleto.iot.appsdk.libplayer.rtc

import android.text.TextUtils

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.IDMakeUtils
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libplayer.IoTPlayerSeekParam
import com.ixleto.iot.appsdk.libplayer.constants.IoTRtcConstants
import com.ixleto.iot.appsdk.libplayer.enums.ChannelModeEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTStreamTypeEnum
import com.ixleto.iot.appsdk.libplayer.enums.SDPTypeEnum
import com.ixleto.iot.appsdk.libplayer.hook.OnRtcPlayerStateListener
import com.ixleto.iot.appsdk.libplayer.model.ThingMediaGetRsp
import com.ixleto.iot.appsdk.libsignaling.enums.ResetSignalCodeEnum
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.enums.ThingInvokeServiceType
import com.ixleto.iot.appsdk.libsignaling.enums.ThingMediaGetProtocol
import com.ixleto.iot.appsdk.libsignaling.enums.ThingMediaGetType
import com.ixleto.iot.appsdk.libsignaling.model.SignallingDeviceReqParams
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp
import com.ixleto.iot.appsdk.libsignaling.signaling.AbstractSignalingProtocol
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingMsgMgr

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 推拉流通道发信令信息回应代理
 */
class IoTRtcPlayerStreamChanelDelegate constructor(
    private var mChannel: IoTRtcPlayerStreamChannel?,
    private var playParam: IoTRtcPlayerParam,
    private val channelMode: ChannelModeEnum,
    private val mSignalingProtocol: AbstractSignalingProtocol,
    hasDataChannel: Boolean
) : EventEmitter.EventCallback {

    companion object {
        private const val TAG = "IoTRtcPlayerStreamChanelDelegate"
    }

    var seekParam: IoTPlayerSeekParam? = null
    /**
     * Receives PLAY_STATE_ERROR codes and the remote-SDP trace; set by setPlayerStateCallback and
     * cleared by release.
     */
    private var mPlayerListener: OnRtcPlayerStateListener? = null
    /**
     * Written only by sendMessage for commands 10001 and 10002; incoming SDP and candidate
     * messages are ignored until it is set and then only accepted when their Stream equals it.
     */
    private var streamName: String? = null
    /**
     * Set together with dataChannelStream by notifyDeviceCreateDataChannel; DataChannelStatus
     * messages are forwarded only when both match.
     */
    private var dataChannelName: String? = null
    private var dataChannelStream: String? = null

    /**
     * Subscription happens only for P2P mode, a data channel or a push stream, and only with a
     * channel; otherwise this object does not register itself with SignalingMsgMgr, and release()
     * still removes it.
     */
    init {
        if (mChannel != null &&
            (channelMode == ChannelModeEnum.P2P || hasDataChannel || playParam.isPush)
        ) {
            initSignalingChannel()
        }
    }

    /**
     *
     * 将收到的信令转给通道
     */
    private fun p2pSignallingIncome(params: Map<String, Any?>,appId:Int) {
        // The channel takes signaling as a JSON string, so the renamed map is serialized here.
        val jsonString = JsonUtils.toJsonString(params)
        IoTLogger.d(
            TAG,
            "${getChannelId()} p2pSignallingIncome cmdId=$appId,params=$jsonString"
        )
        mChannel?.signallingIncome(appId ,  jsonString, "")
    }

    /**
     * 处理信令消息
     */
    private fun handleSignallingMessage(params: SignallingDeviceReqParams) {
        // The product key is passed on as "app", matching the "App" value this class sends when
        // creating and destroying data channels.
        val app = params.productKey
        val method = params.method
        //P2P SDP offer/answer, P2P ICE
        if (method == (SignalingCmdDef.THING_SERVICE_INVOKE.method + ThingInvokeServiceType.P2P_SIGNAL_SDP.identifier)) {
            // Rejects SDP for any other stream, and all SDP before the first outgoing SDP or
            // candidate has recorded streamName.
            if (streamName == null || streamName != (params.params?.get("Stream") as? String)) {
                return
            }
            // The trace state is reported before the params null check, so it fires even when the
            // payload turns out to be empty.
            mPlayerListener?.onStateChanged(
                IoTRtcConstants.TRACE_REMOTE_SDP,
                ChannelModeEnum.P2P.value,
            )
            val sdpParam = params.params ?: return
            val sdpTypeValue = sdpParam.get("Type")
            // The device sends the enum's value while the channel expects its label; a missing or
            // unknown Type falls back to OFFER.
            val sdpType = SDPTypeEnum.values().firstOrNull { it.value == sdpTypeValue }
                ?: SDPTypeEnum.OFFER
            // Capitalized device keys are mapped to the lowercase keys the channel uses, the
            // reverse of the mapping in sendMessage for command 10001.
            val param = mapOf(
                "type" to sdpType.label,
                "sdp" to sdpParam.get("Sdp"),
                "natType" to sdpParam.get("NatType"),
                "stream" to sdpParam.get("Stream"),
                "app" to app
            )
            // 10001 is the same command id that sendMessage accepts for outgoing SDP, so both
            // directions share one numbering.
            p2pSignallingIncome(param, 10001)
        } else if (method == (SignalingCmdDef.THING_SERVICE_INVOKE.method + ThingInvokeServiceType.P2P_SIGNAL_CANDIDATE.identifier)) {
            if (streamName == null || streamName != (params.params?.get("Stream") as? String)) {
                return
            }
            val candidateParam = params.params ?: return
            val param = mapOf(
                "candidate" to candidateParam.get("Candidate"),
                "stream" to candidateParam.get("Stream"),
                "app" to app
            )
            // Candidates use command id 10002, matching the outgoing candidate branch of
            // sendMessage.
            p2pSignallingIncome(param, 10002)
        } else if (method == (SignalingCmdDef.THING_SERVICE_INVOKE.method + ThingInvokeServiceType.DataChannelStatus.identifier)) {
            val stream = params.params?.get("Stream") as? String
            val channelName = params.params?.get("ChannelName") as? String
            // A Status that is missing or not an Int becomes null here and is passed on as 0
            // below.
            val status = params.params?.get("Status") as? Int
            IoTLogger.d(
                TAG,
                "DataChannelStatus stream=$stream channelName=$channelName status=$status ${dataChannelStream}"
            )
            // Both the stream and the channel name must equal the values stored by
            // notifyDeviceCreateDataChannel; before that call every status is ignored.
            if (dataChannelStream == null || dataChannelStream != stream || dataChannelName == null || dataChannelName != channelName) {
                return
            }
            mChannel?.onDataChannelStatus(status ?: 0)

        } else if (method == (SignalingCmdDef.THING_SERVICE_INVOKE.method + ThingInvokeServiceType.ChannelStatus.identifier)) {
            val stream = params.params?.get("Stream") as? String
            val status = params.params?.get("Status") as? Int
            IoTLogger.d(TAG, "ChannelStatus stream=$stream  status=$status")
            if (stream == null) {
                return
            }
            // Only streams whose name begins with the id from IDMakeUtils.getTid() are forwarded
            // as talk channel status.
            if (stream.startsWith(IDMakeUtils.getTid())) {
                mChannel?.onStateChanged(IoTRtcConstants.TALK_DEVICE_CHANNEL_STATUS, status!!)
            }
        }

    }

    private fun getChannelId(): String {
        // Builds the log prefix from the player parameters; for deviceName "cam1", lensId 0 and
        // streamChannelId 1 it is "cam1_0_1_" followed by the mode's string form.
        return playParam.deviceName + "_" + playParam.lensId + "_" + playParam.streamChannelId + "_" + channelMode
    }


    /***
     *
     * 订阅信令变化
     */
    private fun initSignalingChannel() {
        IoTLogger.d(TAG, "${getChannelId()} initSignalingChannel addMessageListener")
        SignalingMsgMgr.addMessageListener(this)
    }


    /**
     * Sends the local SDP to the device and hands the remote SDP to the callback; sdpData is JSON
     * with "sdp", "stream" and optionally "lensId", which falls back to playParam.lensId.
     */
    fun doChangeSdp(sdpData: String?, callback: IoTRtcPlayerChannel.RemoteSdpCallback) {
        IoTLogger.d(
            TAG,
            "${getChannelId()} doChangeSdp Start streamChannelMode:${playParam.streamChannelMode}  $sdpData"
        )
        val jsonObject: JSONObject? = JsonUtils.parseJson(sdpData)
        val localSdp = jsonObject?.getString("sdp") ?: ""
        var streamInput = jsonObject?.getString("stream")
        val lensId = jsonObject?.getInteger("lensId") ?: playParam.lensId
        var stream: String? = null
        var code: String? = null
        var type: ThingMediaGetType
        var channelMode = ""
        var mDisconCode = 0
        var mConnCode = 0
        var reason = ResetSignalCodeEnum.LIVE_SDP_TIMEOUT
        var mediaStreamType = IoTStreamTypeEnum.MAIN.type
        // The availability query runs alongside the media request and is not waited on; only the
        // -10047 result has an effect, reporting error 1000017.
        mSignalingProtocol.invokeThingService(
            playParam.compressAck,
            playParam.productKey,
            playParam.deviceName,
            lensId,
            ThingInvokeServiceType.QueryAvailable.identifier,
            null,
            object : OnResultListener<SignallingRsp> {
                override fun onResult(result: SignallingRsp) {
                    IoTLogger.d(TAG, getChannelId() + " queryDeviceAvailable onPlayResult " + result)
                    if (result.code == -10047) {
                        mPlayerListener?.onStateChanged(
                            IoTRtcConstants.PLAY_STATE_ERROR,
                            1000017
                        )
                    }
                }

                override fun onError(error: IoTSDKError) {
                }
            })

        // 1: 设备回放或数据通道，3: 对讲推流，其余为直播拉流
        when (playParam.streamChannelMode) {
            1 -> {
                if (playParam.hasDataChannel) {
                    type = ThingMediaGetType.DEV_PLAY
                    channelMode = "DATA_CHANNEL"
                    reason = ResetSignalCodeEnum.DATA_CHANNEL_SDP_TIMEOUT
                    mDisconCode = 1000018
                    mConnCode = 1000019
                } else {
                    type = ThingMediaGetType.DEV_PLAY
                    channelMode = "SDCARD_PLAYBACK"
                    reason = ResetSignalCodeEnum.SDCARD_PLAYBACK_SDP_TIMEOUT
                    mDisconCode = 1000013
                    mConnCode = 1000008
                }
            }
            3 -> {
                type = ThingMediaGetType.Push
                channelMode = "LIVE_PUSH"
                reason = ResetSignalCodeEnum.TALK_SDP_TIMEOUT
                // In push mode the audio codec travels in code and the video codec in stream, the
                // two positional codec arguments of getMediaInfo.
                code = playParam.talkAudioCodec
                stream = playParam.talkVideoCodec
                mDisconCode = 1000005
                mConnCode = 1000006
            }
            else -> {
                type = ThingMediaGetType.PLAY
                channelMode = "LIVE_PULL"
                reason = ResetSignalCodeEnum.LIVE_SDP_TIMEOUT
                // Only live pull sends the stream channel id as the media stream type; other modes
                // keep MAIN's type.
                mediaStreamType =  playParam.streamChannelId
                // The "stream" from sdpData is replaced here, e.g. deviceName "cam1", lens 0 and
                // channel 1 give "cam1_0_1".
                streamInput = playParam.deviceName + "_" + lensId + "_" + playParam.streamChannelId
                // Codecs are sent only when joined lens streams are not supported; otherwise both
                // stay null.
                if (!playParam.isSupportJoinLensStream) {
                    stream = playParam.videoCodec
                    code = playParam.audioCodec
                }
                mDisconCode = 1000014
                mConnCode = 1000011
            }
        }
        IoTLogger.d(
            TAG,
            "${getChannelId()} doChangeSdp $channelMode videoCodec=$stream audioCodec=$code stream=$streamInput"
        )
        mSignalingProtocol.getMediaInfo(
            playParam.productKey,
            playParam.deviceName,
            lensId,
            type,
            ThingMediaGetProtocol.RTC,
            localSdp,
            streamInput,
            mediaStreamType,
            stream,
            code,
            object : OnResultListener<SignallingRsp> {
                override fun onResult(result: SignallingRsp) {
                    IoTLogger.d(
                        TAG,
                        "${this@IoTRtcPlayerStreamChanelDelegate.channelMode} getMediaInfo $channelMode receive: $result mChannel=$mChannel"
                    )
                    // A release before the reply arrives drops it without calling the callback.
                    if (mChannel == null) {
                        return
                    }
                    // result.data is serialized and parsed again to map it onto ThingMediaGetRsp.
                    val deviceRsp =
                        JsonUtils.parseJson(
                            JsonUtils.toJsonString(result.data),
                            ThingMediaGetRsp::class.java
                        )
                    IoTLogger.d(
                        TAG,
                        "${getChannelId()} $channelMode doChangeSdp end rspCode:${result.code ?: -1}"
                    )
                    var sdp: String?
                    if (TextUtils.isEmpty(deviceRsp?.sdp) || result.code != 200) {
                        IoTLogger.e(
                            TAG, "${getChannelId()} $channelMode sdp exchange failed"
                        )
                        sdp = ""
                        mPlayerListener?.onStateChanged(
                            IoTRtcConstants.PLAY_STATE_ERROR,
                            mConnCode
                        )
                    } else {
                        sdp = deviceRsp?.sdp
                    }
                    callback.onSdpReceive(sdp)
                }

                override fun onError(error: IoTSDKError) {
                    IoTLogger.e(
                        TAG,
                        "${getChannelId()} $channelMode sdp exchange timeout  mChannel=${mChannel.toString()}"
                    )
                    if (mChannel == null) {
                        return
                    }
                    // Null, unlike the empty string above, marks a failed request; the protocol is
                    // then reset with the mode-specific reason.
                    callback.onSdpReceive(null)
                    mSignalingProtocol.reset(reason)
                    mPlayerListener?.onStateChanged(
                        IoTRtcConstants.PLAY_STATE_ERROR,
                        mDisconCode
                    )
                }

            })

    }

    /**
     * Records the stream and channel name before sending the request, so a status message for this
     * data channel can be matched; a null name becomes "binary" and lens 0 is used.
     */
    fun notifyDeviceCreateDataChannel(
        stream: String,
        channelName: String?,
        listener: OnResultListener<SignallingRsp>?
    ) {
        dataChannelName = channelName ?: "binary"
        dataChannelStream = stream
        mSignalingProtocol.invokeThingService(
            playParam.compressAck,
            playParam.productKey,
            playParam.deviceName,
            0,
            ThingInvokeServiceType.CreateDataChannel.identifier,
            mapOf(
                "App" to playParam.productKey,
                "Stream" to stream,
                "ChannelName" to dataChannelName
            ),
            listener
        )
    }

    /**
     * 信令回调
     */
    override fun onEvent(vararg args: Any?) {
        // After release() the channel is null and every event is ignored.
        if (mChannel == null) {
            return
        }
        // Only the first argument is examined, and only messages for this player's product key and
        // device name are handled.
        val message = args[0] as? SignallingDeviceReqParams
        if (message != null && message.productKey == playParam.productKey && message.deviceName == playParam.deviceName) {
            // Handling leaves the emitter's thread; each message gets its own coroutine on
            // GlobalScope.
            GlobalScope.launch {
                handleSignallingMessage(message)
            }
        }
    }

    /**
     * Unsubscribes and clears the channel and listener; pending request callbacks then see a null
     * channel and return early.
     */
    fun release() {
        IoTLogger.d(TAG, "${getChannelId()} SignalingMessageManager removeMessageListener")
        SignalingMsgMgr.removeMessageListener(this)
        mPlayerListener = null
        mChannel = null
    }

    /**
     * Turns a channel command into a thing-service call; message is JSON that must contain
     * "stream", and "lensId" defaults to 0.
     */
    fun sendMessage(cmdId: Int, message: String) {
        IoTLogger.d(
            TAG,
            "${getChannelId()} proxy sendMessage cmdId:$cmdId, message:$message"
        )
        var param: Map<String, Any>?
        var serviceId: String? = null
        val jsonObject: JSONObject? = JsonUtils.parseJson(message)
        val stream: String? = jsonObject?.getString("stream")
        val channelName: String? = jsonObject?.getString("channelName")
        val lensId: Int = jsonObject?.getInteger("lensId") ?: 0
        if (stream == null) {
            IoTLogger.e(
                TAG,
                "${getChannelId()} invokeThingService  need  param [stream ]"
            )
            return
        }
        // Maps device result codes to player error codes; the candidate and destroy commands
        // replace it with null below.
        var invokeResultListener: OnResultListener<SignallingRsp>? =
            object : OnResultListener<SignallingRsp> {
                override fun onResult(result: SignallingRsp) {
                    IoTLogger.d(
                        TAG,
                        "${getChannelId()} sendMessage onPlayResult $result  mChannel=$mChannel"
                    )
                    if (mChannel == null) {
                        return
                    }
                    val resultCode = result.code
                    val resultMessage = result.message
                    var errorCode:Int? = null
                    // -9975 and -10025 map to 1000009, -10028 to 1000010 and -10029 to 1000004,
                    // while -10047 reports 1000017 straight away.
                    when (resultCode) {
                        -9975, -10025 -> {
                            errorCode = 1000009
                        }

                        -10028 -> {
                            errorCode = 1000010
                        }

                        -10029 -> {
                            errorCode = 1000004
                        }

                        -10047 -> {
                            mPlayerListener?.onStateChanged(
                                IoTRtcConstants.PLAY_STATE_ERROR,
                                1000017
                            )
                        }
                    }
                    if (cmdId == 10004 && resultCode == -1 && resultMessage != null && resultMessage.contains(
                            "other failed"
                        )
                    ) {
                        //返回 -1 且带 "other failed" 时，与 -9975 同样处理
                        errorCode =
                            1000009
                    }
                    // At most one error state is reported from the mapped code.
                    if (errorCode != null) {
                        mPlayerListener?.onStateChanged(
                            IoTRtcConstants.PLAY_STATE_ERROR,
                            errorCode
                        )
                    }
                }

                override fun onError(error: IoTSDKError) {

                }
            }

        when (cmdId) {
            10001 -> {
                // Recording the stream lets the device's SDP and candidates for the same stream
                // pass the filter in handleSignallingMessage.
                streamName = stream
                val type = jsonObject!!.getString("type")
                // The reverse of the incoming conversion: a label becomes the device's value, and
                // an unknown label falls back to OFFER.
                val sdpType = SDPTypeEnum.values().firstOrNull { it.label == type }
                    ?: SDPTypeEnum.OFFER
                serviceId = ThingInvokeServiceType.P2P_SIGNAL_SDP.identifier
                param = mapOf(
                    "Type" to sdpType.value,
                    "Sdp" to jsonObject.getString("sdp")!!,
                    "NatType" to jsonObject.getInteger("natType"),
                    "Channel" to playParam.streamChannelId.toString(),
                    "Stream" to stream
                )
            }
            10002 -> {
                streamName = stream
                // Candidates are sent without a result listener, so their replies are not checked.
                invokeResultListener = null
                val candidate = jsonObject!!.getString("candidate")
                serviceId = ThingInvokeServiceType.P2P_SIGNAL_CANDIDATE.identifier
                param = mapOf(
                    "Candidate" to candidate,
                    "Stream" to stream
                )

            }
            10011 -> {
                invokeResultListener = null
                val channelName = jsonObject!!.getString("candidate")
                serviceId = ThingInvokeServiceType.DestroyDataChannel.identifier
                // Only the app and stream identify the data channel to destroy.
                param = mapOf(
                    "App" to playParam.productKey,
                    "Stream" to stream
                )
            }

            else -> {
                // Any other command id is dropped without a request.
                return;
            }
        }

        // serviceId is non-null here because each branch that reaches this call sets it.
        mSignalingProtocol.invokeThingService(
            playParam.compressAck, playParam.productKey, playParam.deviceName,
            lensId, serviceId!!, param, invokeResultListener
        )
    }

    /**
     * May be null, which silences error reporting as release() does.
     */
    fun setPlayerStateCallback(onPlayerListener: OnRtcPlayerStateListener?) {
        this.mPlayerListener = onPlayerListener
    }

    /**
     * Replaces the parameters used by later requests, log prefixes and the product key and device
     * name filter in onEvent.
     */
    fun setRtcParam(param: IoTRtcPlayerParam) {
        this.playParam = param
    }

}
