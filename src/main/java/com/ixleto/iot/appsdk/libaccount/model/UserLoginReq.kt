/*
 * Login request whose country abbreviation comes from the global config when the object is built.
 */
package com.ixleto.iot.appsdk.libaccount.model

import com.ixleto.iot.appsdk.libaccount.enums.AccountType
import com.ixleto.iot.appsdk.libaccount.enums.PasswordType
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter

/**
 * 用户登录Req [AccountType]
 */
data class UserLoginReq(
    val accountType: String,
    val account: String,
    val pwdType: String,
    val password: String,
    val userExtra: String?,
    val loginName: String?
) {
    /**
     * Third-party login puts the code in password and leaves account empty.
     */
    constructor(code: String) : this(AccountType.THIRD_LOGIN.type, "", PasswordType.AUTH2_CODE.type, code, null, null)

    /**
     * Falls back to "CN" when no country is configured; it is declared in the body, so it is not
     * part of equals or copy.
     */
    val country: String = IoTCfgCenter.IOT_COUNTRY?.domainAbbreviation ?: "CN"
}
