/*
 * Account kinds, each carrying the string type that names it.
 */
package com.ixleto.iot.appsdk.libaccount.enums

/**
 * 账号类型
 */
enum class AccountType(val type: String) {
    EMAIL("email"),
    THIRD_LOGIN("third"),
}
