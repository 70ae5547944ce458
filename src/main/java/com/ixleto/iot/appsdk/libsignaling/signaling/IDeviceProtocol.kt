package com.ixleto.iot.appsdk.libsignaling.signaling

import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.enums.ThingMediaGetProtocol
import com.ixleto.iot.appsdk.libsignaling.enums.ThingMediaGetType
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp

// <editor-fold desc="对外暴露协议扩展接口">
interface IDeviceProtocol {

    /**
     * 获取视频流地址
     *
     * @param productKey      设备pk
     * @param deviceName      设备dn
     * @param lensId          镜头channel
     * @param playType        播放类型
     * @param protocolEnum    协议
     * @param sdp             用户sdp
     * @param stream          流标识，为空时传空字符串
     * @param streamChannelId 镜头通道号 channelId
     * @param videoCodec      视频编码格式
     * @param audioCodec      音频编码格式
     * @param onResultListener 请求回调接口
     */
    fun getMediaInfo(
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
    )

    /**
     * 设备标准功能点响应（默认30秒超时）
     * 发送指令 invokeThingService
     *
     * @param productKey         设备pk
     * @param deviceName         设备dn
     * @param lensId             镜头channel
     * @param identifier         功能点
     * @param params             参数
     * @param onResultListener   请求回调接口
     */
    fun invokeThingService(
        productKey: String,
        deviceName: String,
        lensId: Int,
        identifier: String,
        params: Map<String, Any?>?,
        onResultListener: OnResultListener<SignallingRsp>?
    ) {
        // Short form with both defaults applied: compressAck 0 and a timeout of 30000, the
        // 30-second default stated in the doc. Every overload ends in the eight-argument
        // invokeThingService, so implementers only supply that one. Listener and params may be
        // null and are passed through untouched.
        invokeThingService(
            0,
            productKey,
            deviceName,
            lensId,
            identifier,
            params,
            onResultListener,
            30000
        )
    }

    /**
     * 设备标准功能点响应（默认30秒超时）
     * 发送指令 invokeThingService
     *
     * @param compressAck        compressAck
     * @param productKey         设备pk
     * @param deviceName         设备dn
     * @param lensId             镜头channel
     * @param identifier         功能点
     * @param params             参数
     * @param onResultListener   请求回调接口
     */
    fun invokeThingService(
        compressAck: Int,
        productKey: String,
        deviceName: String,
        lensId: Int,
        identifier: String,
        params: Map<String, Any?>?,
        onResultListener: OnResultListener<SignallingRsp>?
    ) {
        // Keeps the caller's compressAck and adds only the 30000 timeout default. Compared with
        // the short form, the sole difference is that compressAck is not forced to 0.
        invokeThingService(
            compressAck,
            productKey,
            deviceName,
            lensId,
            identifier,
            params,
            onResultListener,
            30000
        )
    }

    /**
     * 设备标准功能点响应
     * 发送指令 invokeThingService
     *
     * @param productKey         设备pk
     * @param deviceName         设备dn
     * @param lensId             镜头channel
     * @param identifier         功能点
     * @param params             参数
     * @param onResultListener   请求回调接口
     * @param timeout            超时时间
     */
    fun invokeThingService(
        productKey: String,
        deviceName: String,
        lensId: Int,
        identifier: String,
        params: Map<String, Any?>?,
        onResultListener: OnResultListener<SignallingRsp>?,
        timeout: Int?
    ) {
        // Keeps the caller's timeout, which may be null, and fixes compressAck at 0. A null
        // timeout is passed on as is, so its meaning is left to the implementing class.
        invokeThingService(
            0,
            productKey,
            deviceName,
            lensId,
            identifier,
            params,
            onResultListener,
            timeout
        )
    }

    /**
     * 设备标准功能点响应
     * 发送指令 invokeThingService
     *
     * @param compressAck        compressAck
     * @param productKey         设备pk
     * @param deviceName         设备dn
     * @param lensId             镜头channel
     * @param identifier         功能点
     * @param params             参数
     * @param onResultListener   请求回调接口
     * @param timeout            超时时间
     */
    fun invokeThingService(
        compressAck: Int,
        productKey: String,
        deviceName: String,
        lensId: Int,
        identifier: String,
        params: Map<String, Any?>?,
        onResultListener: OnResultListener<SignallingRsp>?,
        timeout: Int?
    )

    /**
     * 直发信令
     *
     * @param productKey         设备pk
     * @param deviceName         设备dn
     * @param lensId             镜头channel
     * @param signalingCmdDef    信令 指令定义 method
     * @param params             参数
     * @param listener           请求回调接口
     */
    fun sendMessageC2S(
        productKey: String,
        deviceName: String,
        lensId: Int,
        signalingCmdDef: SignalingCmdDef,
        params: Map<String, Any?>?,
        listener: OnResultListener<SignallingRsp>?
    )
}
// </editor-fold>
