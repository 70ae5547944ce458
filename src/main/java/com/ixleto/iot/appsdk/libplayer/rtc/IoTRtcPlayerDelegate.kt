/*
 * Turns player commands, each given as a numeric command id plus a JSON message, into
 * thing-service calls on the signaling protocol, and turns the device's reply codes back into
 * player state callbacks. Building a delegate subscribes it to the SD-card playback end event, and
 * release() removes that subscription and drops the callback, so each delegate should be released
 * when its player is done. The caller sets seekParam, isP2PChannel and isSdCardSeek before
 * sendMessage, because those values decide the ConnectMode, the Action and which VOD service is
 * requested. sendMessage stores the stream of each SD-card playback start, and the end-event
 * listener compares incoming events against that stream.
 */
package com.ixleto.iot.appsdk.libplayer.rtc

import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libplayer.IoTPlayerSeekParam
import com.ixleto.iot.appsdk.libplayer.constants.IoTRtcConstants
import com.ixleto.iot.appsdk.libplayer.enums.ChannelModeEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlaybackTypeEnum
import com.ixleto.iot.appsdk.libplayer.hook.OnRtcPlayerStateListener
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.enums.ThingInvokeServiceType
import com.ixleto.iot.appsdk.libsignaling.enums.ThingMediaGetProtocol
import com.ixleto.iot.appsdk.libsignaling.model.SignallingDeviceReqParams
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp
import com.ixleto.iot.appsdk.libsignaling.signaling.AbstractSignalingProtocol
import org.webrtc.rtcx.polarisrtcsdk.POLARISRtcConfigOfStrmChn

/**
 * param supplies the device identity, lens and stream channel used in every request, and
 * signalingProtocol carries both the outgoing service calls and the incoming device events.
 */
class IoTRtcPlayerDelegate(
    private val param: IoTRtcPlayerParam,
    private val signalingProtocol: AbstractSignalingProtocol
) {
    companion object {
        private const val TAG = "IoTRtcPlayerDelegate"
        /**
         * Built by joining the service-invoke method with the SD-card playback end identifier;
         * on() and off() both use this one string, so the listener can be removed again.
         */
        private val sdCardPlaybackEndEvent =
            SignalingCmdDef.THING_SERVICE_INVOKE.method + ThingInvokeServiceType.SDCardPlaybackEnd.identifier
    }

    /**
     * Expects the first event argument to be SignallingDeviceReqParams and reads its "Stream"
     * entry; the safe cast leaves the stream null for any other argument type.
     */
    private val onSDCardPlaybackCallback = object : EventEmitter.EventCallback {
        override fun onEvent(vararg args: Any?) {
            val deviceP2PShutdown = args[0] as? SignallingDeviceReqParams
            val streamName = deviceP2PShutdown?.params?.get("Stream")
            IoTLogger.d(
                TAG,
                "${ThingInvokeServiceType.SDCardPlaybackEnd} $streamName"
            )
            // Only the stream stored by the latest SD-card playback start (command 10004) triggers
            // SDCARD_PLAYBACK_END, so end events for other streams on the same device are only
            // logged.
            if (streamName == playStreamName) {
                playerStateCallback?.onStateChanged(
                    IoTRtcConstants.SDCARD_PLAYBACK_END,
                    1000015
                )
            }
        }
    }

    /**
     * Cleared by release(), so replies that arrive afterwards reach no listener.
     */
    private var playerStateCallback: OnRtcPlayerStateListener? = null

    /**
     * Read only by command 10004, where a playbackType of TYPE_SDCARD_FILE selects file-based
     * playback and any other value, or null, selects the time-range request.
     */
    var seekParam: IoTPlayerSeekParam? = null
    var playStreamName: String? = null

    /**
     * When true, ConnectMode is always "1" and voice intercom asks for the P2P channel type
     * instead of CMS.
     */
    var isP2PChannel = false

    /**
     * Sets Action to "1" on VOD starts, and together with mode 1 also forces ConnectMode "1".
     */
    var isSdCardSeek = false


    /**
     * Subscribes at construction; this must be balanced by release(), or the protocol keeps a
     * reference to this delegate.
     */
    init {
        signalingProtocol.on(sdCardPlaybackEndEvent, onSDCardPlaybackCallback)
    }

    fun setPlayerStateCallback(onPlayerListener: OnRtcPlayerStateListener?) {
        playerStateCallback = onPlayerListener
    }

    /**
     * Used as a log prefix, for example deviceName "cam01", lensId 2 and streamChannelId 1 give
     * "cam01_2_1".
     */
    fun buildStreamKey() = "${param.deviceName}_${param.lensId}_${param.streamChannelId}"

    /**
     * Builds the stream name from the lensId argument instead of param.lensId, so it can differ
     * from buildStreamKey(); no result listener is passed, so failures are not reported to the
     * player.
     */
    fun stopLivePreview(lensId: Int) {
        signalingProtocol.invokeThingService(
            param.compressAck,
            param.productKey,
            param.deviceName,
            lensId,
            ThingInvokeServiceType.StopCmsLivePreview.identifier,
            mapOf("stream" to "${param.deviceName}_${lensId}_${param.streamChannelId}"),
            null
        )
    }

    /**
     * Clears the callback before unsubscribing, so a late reply or event after this call produces
     * no state change.
     */
    fun release() {
        playerStateCallback = null
        signalingProtocol.off(sdCardPlaybackEndEvent, onSDCardPlaybackCallback)
    }

    /**
     * The message must be JSON with a non-empty "stream"; "lensId" falls back to 0, while "mode"
     * and "seekId" may stay null and are passed on as they are.
     */
    fun sendMessage(
        cmdId: Int,
        message: String,
        rtcStreamParam: POLARISRtcConfigOfStrmChn?
    ) {
        IoTLogger.d(TAG, buildStreamKey() + " proxy sendMessage cmdId:" + cmdId + ", message:" + message)
        // If parseJson yields null, the method returns without logging an error or sending a
        // request.
        val msg: JSONObject = JsonUtils.parseJson(message) ?: return
        val stream = msg.getString("stream")
        val lensId = msg.getInteger("lensId") ?: 0
        val mode = msg.getInteger("mode")
        val seekID = msg.getInteger("seekId")

        when {
            // A missing or empty stream stops every command id before any request is sent.
            TextUtils.isEmpty(stream) -> {
                IoTLogger.e(
                    TAG,
                    buildStreamKey() + " invokeThingService need param [stream], cmdId=" + cmdId + ", message=" + message
                )
                return
            }
        }

        // Example: with isP2PChannel false and isSdCardSeek true, mode 1 gives "1" while mode 2
        // gives "0"; with isP2PChannel true the result is always "1".
        val connectMode = if (isP2PChannel || (isSdCardSeek && mode == 1)) {
            "1"
        } else {
            "0"
        }

        // Shared by the start commands 10003, 10004 and 10005, while the stop commands pass null;
        // each reply code listed here maps to one player state and code, and any other code
        // produces no callback.
        val onPlayResult = object : OnResultListener<SignallingRsp> {
            override fun onResult(result: SignallingRsp) {
                IoTLogger.d(TAG, buildStreamKey() + " sendMessage onPlayResult " + result)
                when (result.code) {
                    -10028 -> {
                        playerStateCallback?.onStateChanged(
                            IoTRtcConstants.PLAY_STATE_ERROR,
                            1000010
                        )
                    }

                    -10029 -> {
                        playerStateCallback?.onStateChanged(
                            IoTRtcConstants.PLAY_STATE_ERROR,
                            1000004
                        )
                    }

                    -10023 -> {
                        playerStateCallback?.onStateChanged(
                            IoTRtcConstants.VIDEO_TALK_ERROR,
                            1000007
                        )
                    }

                    -9975,
                    -10025 -> {
                        playerStateCallback?.onStateChanged(
                            IoTRtcConstants.PLAY_STATE_ERROR,
                            1000009
                        )
                    }

                    -10047 -> {
                        playerStateCallback?.onStateChanged(
                            IoTRtcConstants.PLAY_STATE_ERROR,
                            1000017
                        )
                    }

                    else -> {
                        // The only unlisted code that is reported: for SD-card VOD (10004), a code
                        // of -1 whose message contains "other failed" gets the same state and code
                        // as -9975 and -10025.
                        if (cmdId == 10004 &&
                            result.code == -1 && result.message?.contains("other failed") == true
                        ) {
                            playerStateCallback?.onStateChanged(
                                IoTRtcConstants.PLAY_STATE_ERROR,
                                1000009
                            )
                        }
                    }
                }

            }

            override fun onError(error: IoTSDKError) {

            }
        }

        // Command ids not listed here are ignored without a log entry.
        when (cmdId) {
            10003 -> {
                msg.getInteger("idx")

                // A request is sent only for mode 2 or 3; any other mode, including null, sends
                // nothing.
                when (mode) {
                    2, 3 -> {
                        signalingProtocol.invokeThingService(
                            param.productKey,
                            param.deviceName,
                            lensId,
                            ThingInvokeServiceType.P2P_START_STREAM.identifier,
                            mapOf(
                                "App" to param.productKey,
                                "Stream" to stream,
                                "Channel" to param.streamChannelId.toString(),
                                "Scheme" to ThingMediaGetProtocol.RTC.sdcardScheme,
                                "ConnectMode" to connectMode
                            ),
                            onPlayResult
                        )
                    }
                }
            }

            10004 -> {
                // rtcStreamParam is required even for file-based playback, although only the
                // time-range branch reads it.
                if (rtcStreamParam == null) {
                    IoTLogger.e(
                        TAG,
                        buildStreamKey() + " invokeThingService  SDCARD_VOD_START_BY_TIME need  param [rtcStreamParam ]"
                    )
                    return
                } else {
                    // Stored before the request is sent, so an end event that arrives before the
                    // reply still matches.
                    this.playStreamName = stream
                    // Sends the file name with SeekTime taken from seekParam.seekPos, or 0 when
                    // that is null.
                    if (seekParam?.playbackType == IoTPlaybackTypeEnum.TYPE_SDCARD_FILE) {
                        signalingProtocol.invokeThingService(
                            param.productKey, param.deviceName, lensId,
                            ThingInvokeServiceType.StartVod.identifier, mapOf(
                                "App" to param.productKey,
                                "Stream" to stream,
                                "Scheme" to ThingMediaGetProtocol.RTC.sdcardScheme,
                                "PushUrl" to "",
                                "SeekTime" to (seekParam?.seekPos ?: 0).toString(),
                                "FileName" to seekParam!!.filename,
                                "Mode" to mode,
                                "Action" to if (isSdCardSeek) {
                                    "1"
                                } else {
                                    "0"
                                },
                                "ConnectMode" to connectMode,
                                "SeekID" to seekID
                            ), onPlayResult
                        )
                    } else {
                        // The playback window comes from the startTime and endTime of
                        // rtcStreamParam, each sent as a string.
                        signalingProtocol.invokeThingService(
                            param.productKey, param.deviceName, lensId,
                            ThingInvokeServiceType.StartVodByTime.identifier, mapOf(
                                "App" to param.productKey,
                                "Stream" to stream,
                                "Scheme" to ThingMediaGetProtocol.RTC.sdcardScheme,
                                "PushUrl" to "",
                                "BeginTime" to rtcStreamParam.startTime.toString(),
                                "EndTime" to rtcStreamParam.endTime.toString(),
                                "Mode" to mode,
                                "Action" to if (isSdCardSeek) {
                                    "1"
                                } else {
                                    "0"
                                },
                                "ConnectMode" to connectMode,
                                "SeekID" to seekID
                            ), onPlayResult
                        )
                    }
                }
            }

            // ChannelType is the lowercased label of the chosen ChannelModeEnum, and MediaType
            // comes from param.talkMediaType, which defaults to "audio".
            10005 -> {
                signalingProtocol.invokeThingService(
                    param.productKey, param.deviceName, lensId,
                    ThingInvokeServiceType.START_VOICE_INTERCOM.identifier, mapOf(
                        "App" to param.productKey,
                        "Stream" to stream,
                        "Protocol" to ThingMediaGetProtocol.RTC.type,
                        "ChannelType" to if (isP2PChannel) {
                            ChannelModeEnum.P2P.label.lowercase()
                        } else {
                            ChannelModeEnum.CMS.label.lowercase()
                        },
                        "MediaType" to param.talkMediaType
                    ), onPlayResult
                )
            }

            // Sent with no result listener, so the outcome of stopping the intercom is never
            // reported.
            10010 -> {
                signalingProtocol.invokeThingService(
                    param.productKey, param.deviceName, lensId,
                    ThingInvokeServiceType.STOP_VOICE_INTERCOM.identifier, mapOf(
                        "App" to param.productKey,
                        "Stream" to stream
                    ), null
                )
            }

            // playStreamName is left unchanged here, so an end event for that stream still
            // triggers the callback.
            10007 -> {
                signalingProtocol.invokeThingService(
                    param.productKey, param.deviceName, lensId,
                    ThingInvokeServiceType.StopVod.identifier, mapOf(
                        "App" to param.productKey,
                        "Stream" to stream
                    ), null
                )
            }

            // Uses the lensId from the message, or 0 if it has none.
            10006 -> {
                stopLivePreview(lensId)
            }
        }

    }

}
