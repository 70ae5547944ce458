/*
 * Data callback variant that carries an extra byte array alongside the command id and body.
 */
package com.ixleto.iot.appsdk.libplayer.datachannel

interface OnDataChannelListener {
    fun onData(cmdId: Int, body: ByteArray,extra:ByteArray)

    fun onDataBuffered(previousAmount: Long)
}
