/*
 * Describes an always-online device on the special cloud platform, storing its lens count, work
 * mode, codecs and SDK ability flags in the inherited thing properties. The shorter constructors
 * chain down to the nine-argument one. That constructor turns boolean capabilities into ability
 * codes for the primary constructor, whose init block writes every property.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceSDKAbilityEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.ThingPropertyEnum

/**
 * desc：特殊设备信息
 **/
open class SpecialDeviceInfo(
    iotId: String,
    productKey: String,
    deviceName: String,
    lensCount: Int? = null,
    deviceWorkMode: String? = null,
    videoCodec: String? = null,
    audioCodec: String? = null,
    deviceSdkAbility: List<Int>?
) : DeviceInfo(iotId, productKey, deviceName, DeviceStatus.ONLINE.status) {

    /**
     * Resolves to the four-argument Boolean overload, so the chain ends with no abilities, one
     * lens and work mode "2".
     */
    constructor(iotId: String, productKey: String, deviceName: String) : this(
        iotId,
        productKey,
        deviceName,
        false
    )

    /**
     * Each flag maps to its ability code or to -1, and keeping only positive values drops the -1
     * placeholders; for example, P2P alone yields a one-element list.
     */
    constructor(
        iotId: String,
        productKey: String,
        deviceName: String,
        isSupportP2P: Boolean? = false,
        lensCount: Int? = null,
        deviceWorkMode: String? = null,
        videoCodec: String? = null,
        audioCodec: String? = null,
        isSupportCompressData: Boolean? = false
    ) : this(
        iotId, productKey, deviceName, lensCount, deviceWorkMode, videoCodec, audioCodec,
        listOf(
            if (isSupportP2P == true) DeviceSDKAbilityEnum.SDK_ABILITY_RTC_P2P.code else -1,
            if (isSupportCompressData == true) DeviceSDKAbilityEnum.SDK_ABILITY_COMPRESS_DATA.code else -1
        ).filter { it > 0 })

    constructor(iotId: String, productKey: String, deviceName: String, isSupportP2P: Boolean) : this(
        iotId, productKey, deviceName, isSupportP2P, 1
    )

    constructor(
        iotId: String,
        productKey: String,
        deviceName: String,
        isSupportP2P: Boolean,
        lensCount: Int
    ) : this(
        iotId, productKey, deviceName, isSupportP2P, lensCount, "2"
    )


    init {
        // Writes one flag per ability name, true only when its code is in the list; a null list
        // sets every flag false.
        DeviceSDKAbilityEnum.entries.forEach {
            thingProperties[it.name] = deviceSdkAbility?.contains(it.code) ?: false
        }

        thingProperties[ThingPropertyEnum.LensCount.identifier] = lensCount ?: 1

        thingProperties[ThingPropertyEnum.DeviceWorkMode.identifier] = deviceWorkMode ?: "2"

        thingProperties[ThingPropertyEnum.VideoCodec.identifier] = videoCodec

        thingProperties[ThingPropertyEnum.AudioCodec.identifier] = audioCodec



        // Runs after the superclass constructor, so this value replaces any platform type set
        // there.
        deviceCloudPlatformType = CloudPlatformTypeEnum.SPECIAL
    }
}
