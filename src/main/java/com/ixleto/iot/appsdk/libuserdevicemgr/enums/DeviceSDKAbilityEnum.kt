package com.ixleto.iot.appsdk.libuserdevicemgr.enums

/**
 * Abilities of the device's SDK, by the codes that its deviceSdkAbility property lists.
 * DeviceInfo keeps one Boolean per entry under the entry's name.
 */
enum class DeviceSDKAbilityEnum(val code: Int) {
    SDK_ABILITY_RTC_P2P(1),
    SDK_ABILITY_COMPRESS_DATA(2),
    SDK_ABILITY_SUPPORT_DIAN_YUN(3),
    SDK_ABILITY_DATA_CHANNEL(4),
    SDK_ABILITY_JOIN_LENS_STREAM(5),
    SDK_ABILITY_P2P_TALK(6),
}
