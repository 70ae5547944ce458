/*
 * Callbacks for signalling traffic that keep received request parameters separate from responses,
 * each paired with a raw byte body.
 */
package com.ixleto.iot.appsdk.libplayer.datachannel

import com.ixleto.iot.appsdk.libsignaling.model.SignallingDeviceReqParams
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp

interface OnSignalDataChannelListener {
    fun onReceiveData(data: SignallingDeviceReqParams, body: ByteArray)

    fun onResponseData(data:SignallingRsp,body: ByteArray)
}
