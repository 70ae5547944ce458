/*
 * Contract for a data channel: teardown, registering one listener, and queries for support,
 * validity and whether it is connecting.
 */
package com.ixleto.iot.appsdk.libplayer.datachannel

interface IIoTDataChannel {
    fun destroy()

    fun setOnDataChannelListener(onDataChannelListener: IoTOnDataChannelListener)

    fun isSupport(): Boolean

    fun isValidChannel(): Boolean

    fun isConnecting(): Boolean

}
