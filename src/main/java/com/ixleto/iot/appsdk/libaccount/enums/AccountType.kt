package com.ixleto.iot.appsdk.libaccount.enums

/**
 * 账号类型
 */
enum class AccountType(val type: String) {
    EMAIL("email"),
    PHONE("phone"),
    THIRD_LOGIN("third"),
}
