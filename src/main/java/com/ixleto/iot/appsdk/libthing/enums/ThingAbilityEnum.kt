package com.ixleto.iot.appsdk.libthing.enums

import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceSDKAbilityEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.ThingPropertyEnum

/**
 * A device SDK ability and the thing property whose code list tells whether the device has it.
 */
enum class ThingAbilityEnum(
    val ability: DeviceSDKAbilityEnum,
    val propertyEnum: ThingPropertyEnum = ThingPropertyEnum.deviceSdkAbility
) {
    RTC_P2P(DeviceSDKAbilityEnum.SDK_ABILITY_RTC_P2P),
    COMPRESS_DATA(DeviceSDKAbilityEnum.SDK_ABILITY_COMPRESS_DATA),
    SUPPORT_DIAN_YUN(DeviceSDKAbilityEnum.SDK_ABILITY_SUPPORT_DIAN_YUN),
    DATA_CHANNEL(DeviceSDKAbilityEnum.SDK_ABILITY_DATA_CHANNEL),
    JOIN_LENS_STREAM(DeviceSDKAbilityEnum.SDK_ABILITY_JOIN_LENS_STREAM),
    P2P_TALK(DeviceSDKAbilityEnum.SDK_ABILITY_P2P_TALK),
}
