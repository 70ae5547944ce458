package com.ixleto.iot.appsdk.libaccount.model

import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter

/**
 * country is declared in the body, so equals and toString ignore it; it is read from config when
 * each instance is built.
 */
data class UserRegisterReq(
    val accountType: String,
    val account: String,
    val pwdType: String,
    val password: String?,
    val verifyCode: String?,
    val userExtra: String?,
    val loginName: String?
) {

    // Taken from the configured country, "CN" when none is set
    val country: String = IoTCfgCenter.IOT_COUNTRY?.domainAbbreviation ?: "CN"

}
