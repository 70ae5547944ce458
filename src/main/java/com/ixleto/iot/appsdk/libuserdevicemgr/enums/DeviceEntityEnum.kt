package com.ixleto.iot.appsdk.libuserdevicemgr.enums

/**
 * The device entities that the SDK knows, by attribute id. A negative id is not an attribute of
 * the entity store (the push setting is served by the push schedule paths), so a full fetch skips
 * it.
 */
enum class DeviceEntityEnum(val id: Int, val writable: Boolean) {
    MSG_PUSH_SETTING(-1, true),
    PTZ_PRESET_LIST(1, true),
    LIVE_PLAY_STRATEGY(2, false),
}
