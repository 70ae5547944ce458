/*
 * Presents an IoTDeviceInfo as an IoTSessionCtrl session by forwarding the device name, product
 * key, AP-mode, online and P2P flags to it. Both strategy properties return null. The session
 * keeps no state of its own besides the wrapped info.
 */
package com.ixleto.iot.appsdk.libplayer

import com.ixleto.iot.appsdk.libplayer.model.IoTDeviceInfo

import java.io.Serializable

class IoTDeviceSession(
        private val mPlayDeviceInfo: IoTDeviceInfo
) : IoTSessionCtrl(), Serializable {

    companion object {}

    override val deviceName: String
        get() = mPlayDeviceInfo.deviceName

    override val productKey: String
        get() = mPlayDeviceInfo.productKey

    override val playbackStrategy: String?
        get() = null

    override val liveStrategy: String?
        get() = null

    override val isApMode: Boolean
        get() = mPlayDeviceInfo.isApMode

    override val isDeviceOnline: Boolean
        get() = mPlayDeviceInfo.isOnline

    override val isSupportP2P: Boolean
        get() = mPlayDeviceInfo.isSupportP2P()
}
