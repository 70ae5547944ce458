/*
 * Lists the thing-model properties the SDK reads, keyed by TSL identifier. Each identifier is
 * spelled exactly like its entry name, lower case included (powerstate, deviceSdkAbility), so the
 * string, not Kotlin naming style, is what has to match.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.enums

/**
 * Thing-model properties that the SDK reads, by their TSL identifier.
 */
enum class ThingPropertyEnum(val identifier: String) {
    DeviceWorkMode("DeviceWorkMode"),
    LensCount("LensCount"),
    VideoCodec("VideoCodec"),
    AudioCodec("AudioCodec"),
    SubVideoCodec("SubVideoCodec"),
    SubAudioCodec("SubAudioCodec"),
    TalkAudioCodec("TalkAudioCodec"),
    TalkVideoCodec("TalkVideoCodec"),
    powerstate("powerstate"),
    BatteryPercentage("BatteryPercentage"),
    CodecList("CodecList"),
    PtzAngle("PtzAngle"),
    CapsList("CapsList"),
    deviceSdkAbility("deviceSdkAbility"),
}
