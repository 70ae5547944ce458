/*
 * Contract for senders: send without replies, send and pass text or byte replies to a listener,
 * and stop.
 */
package com.ixleto.iot.appsdk.liblanlink.sender

import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener

interface SenderBase {

    fun sendOnly()

    fun sendReceive(listener: OnResultListener<String>)

    fun sendReceiveByteArray(listener: OnResultListener<ByteArray>)

    fun stop()

}
