/*
 * Pairs a signalling response with the raw body bytes returned when data is sent through a data
 * channel.
 */
package com.ixleto.iot.appsdk.libplayer.datachannel

import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp

/**
 * 数据通道发送数据响应
 */
data class DataChanelSigRsp(
    /** @see SignallingRsp */
    val signallingRsp: SignallingRsp?,
    /** 数据通道发送信令透传的响应body数据 */
    val body: ByteArray
) {
    /**
     * Overridden because a data class would compare the ByteArray by reference; here two responses
     * are equal when their bodies hold the same bytes.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DataChanelSigRsp

        if (signallingRsp != other.signallingRsp) return false
        if (!body.contentEquals(other.body)) return false

        return true
    }

    /**
     * Uses contentHashCode to stay consistent with equals; a null signallingRsp hashes as 0.
     */
    override fun hashCode(): Int {
        var result = signallingRsp?.hashCode() ?: 0
        result = 31 * result + body.contentHashCode()
        return result
    }
}
