/*
 * Asks a device for media stream information through a THING_MEDIA_GET signaling request. The
 * codecs, stream, channel and sdp are packed into a params map marked with initiator "client". The
 * map is wrapped into request params under the next send sequence and serialized to JSON. That
 * JSON is logged and sent with a 20000 timeout. The caller's listener is registered under a key
 * made of the method name and the request id.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.enums.ThingMediaGetProtocol
import com.ixleto.iot.appsdk.libsignaling.enums.ThingMediaGetType
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp

internal fun AbstractSignalingProtocol.getMediaInfoCoroutine(
    type: ThingMediaGetType,
    thingMediaGetProtocol: ThingMediaGetProtocol,
    videoCodec: String?,
    audioCodec: String?,
    stream: String?,
    channel: Int?,
    sdp: String?,
    productKey: String,
    deviceName: String,
    lensId: Int,
    listener: OnResultListener<SignallingRsp>
) {
    // A null stream becomes an empty string. A null channel becomes the text "null" through
    // Int?.toString(), while a null codec or sdp stays null.
    val data = mapOf(
        "type" to type.type,
        "protocol" to thingMediaGetProtocol.type,
        "videoCodec" to videoCodec,
        "audioCodec" to audioCodec,
        "stream" to (stream ?: ""),
        "channel" to channel.toString(),
        "sdp" to sdp,
        "initiator" to "client"
    )
    // The sequence is read once, so the same number serves as the message id and as the send
    // sequence.
    val sendSeq = nextSendSeq
    val signallingReqParams = BaseSignaling.createReqParams(
        productKey,
        deviceName,
        lensId,
        sendSeq.toString(),
        SignalingCmdDef.THING_MEDIA_GET.method,
        data
    )
    val reqJsonStr = JsonUtils.toJsonString(signallingReqParams)
    IoTLogger.d(currentLogTag(), "player getMediaInfo, data : " + reqJsonStr)
    sendMessageCallback(
        0,
        1,
        SignalingCmdDef.THING_MEDIA_GET.reqCmdId,
        sendSeq,
        productKey + deviceName,
        reqJsonStr.toByteArray(),
        20000,
        SignalingCmdDef.THING_MEDIA_GET.method + signallingReqParams.id,
        listener
    )
}
