/*
 * Base for a device session, where subclasses supply identity, strategies and capability flags.
 * getLiveChannel turns those flags plus a retry counter into the live connection mode. Each retry
 * call advances the counter, so the next getLiveChannel call returns the next mode in the chosen
 * group.
 */
package com.ixleto.iot.appsdk.libplayer

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libplayer.enums.ChannelModeEnum
import com.ixleto.iot.appsdk.libplayer.enums.ChannelModeGroupEnum

abstract class IoTSessionCtrl {

    private var retryCount: Int = 0

    fun retry() = ++retryCount

    fun getLiveChannel(auto: Boolean): ChannelModeEnum {
        val supportNewP2P = isSupportP2P
        val apMode = isApMode
        IoTLogger.d(
            "IoTSessionCtrl",
            "getLiveChannel isSupportNewP2P : $isSupportP2P" +
                    " isApMode : $isApMode" +
                    " isAuto : $auto"
        )

        // The conditions are checked in order: auto wins over AP mode, which wins over P2P
        // support, and CMS is the fallback.
        val channel = when {
            auto -> {
                ChannelModeGroupEnum.MODE_AUTO
            }

            apMode -> {
                ChannelModeGroupEnum.MODE_P2P
            }

            supportNewP2P -> {
                ChannelModeGroupEnum.MODE_P2P_FIRST
            }

            else -> {
                ChannelModeGroupEnum.MODE_CMS
            }
        }

        // Reduced in place so the counter stays a valid index. For example, with three modes and
        // retryCount 4, index 1 is returned and the counter becomes 1.
        retryCount %= channel.type.size;
        return channel.type[retryCount]
    }


    abstract val deviceName: String
    abstract val productKey: String
    abstract val liveStrategy: String?
    abstract val playbackStrategy: String?

    abstract val isSupportP2P: Boolean

    abstract val isApMode: Boolean

    abstract val isDeviceOnline: Boolean

    companion object

}
