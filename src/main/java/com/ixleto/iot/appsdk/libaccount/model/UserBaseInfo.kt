package com.ixleto.iot.appsdk.libaccount.model

import com.ixleto.iot.appsdk.libcommon.model.UserAccount

/**
 * 用户基本信息
 * @param userId 用户Id
 * @param userAccount 用户账号
 * @param nickname 用户昵称
 * @param regionId 区域Id
 * @param headImg 用户头像
 */
data class UserBaseInfo(
    val userId: Long,
    val userAccount: UserAccount,
    val nickname: String?,
    val regionId: Int,
    val headImg: String?
)
