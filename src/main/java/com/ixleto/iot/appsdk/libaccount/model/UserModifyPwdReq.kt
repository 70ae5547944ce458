/*
 * Pairs the old and new password, both non-null.
 */
package com.ixleto.iot.appsdk.libaccount.model

data class UserModifyPwdReq(
    val oldPassword: String,
    val newPassword: String
)
