/*
 * Password kinds, each carrying the string type that names it.
 */
package com.ixleto.iot.appsdk.libaccount.enums

/**
 * 密码类型
 */
enum class PasswordType(val type: String) {
    PASSWORD("password"),
    AUTH2_CODE("auth2Code"),
}
