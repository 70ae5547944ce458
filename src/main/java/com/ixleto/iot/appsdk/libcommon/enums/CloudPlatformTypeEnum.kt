package com.ixleto.iot.appsdk.libcommon.enums

/**
 * Which cloud a device or request belongs to: the common platform, the special platform, or the
 * local network.
 */
enum class CloudPlatformTypeEnum {
    COMMON,
    SPECIAL,
    LAN
}
