/*
 * Groups a user's ids, language, optional login name and avatar, and a list of UserAccount
 * entries.
 */
package com.ixleto.iot.appsdk.libaccount.model

import com.ixleto.iot.appsdk.libcommon.model.UserAccount

data class UserProfileRsp(
    val userId: Long,
    val tenantId: Int,
    val loginName: String?,
    val avatarUrl: String?,
    val language: String,
    val userAccountList: List<UserAccount>,
)
