/*
 * Callbacks from a data channel: status changes with a code, incoming commands, and buffering
 * updates.
 */
package com.ixleto.iot.appsdk.libplayer.datachannel

interface IoTOnDataChannelListener {

    fun onStatusChange(status: DataChannelStateEnum, code: Int)

    fun onData(cmdId: Int, body: ByteArray)

    fun onDataBuffered(previousAmount: Long)
}
