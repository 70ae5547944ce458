/*
 * The special platform has a single device notification kind: status.
 */
package com.ixleto.iot.appsdk.libsignaling

/**
 * 专用平台设备通知类型
 */
enum class SpecialNotificationType {
    DEVICE_STATUS
}
