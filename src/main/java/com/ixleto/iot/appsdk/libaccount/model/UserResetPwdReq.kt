/*
 * Bundles an account, a password and a verification code, all non-null.
 */
package com.ixleto.iot.appsdk.libaccount.model

data class UserResetPwdReq(
    val account: String,
    val password: String,
    val verifyCode: String,
)
