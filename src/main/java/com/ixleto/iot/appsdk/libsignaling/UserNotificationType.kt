/*
 * User-level notification kinds: account logout and transfer notices.
 */
package com.ixleto.iot.appsdk.libsignaling

/**
 * 用户通知类型
 */
enum class UserNotificationType {
    USER_LOGOUT,
    TRANSFER_NOTIFY
}
