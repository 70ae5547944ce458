package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * 创建token返回参数
 */
data class LivingCreateTokenResp(
    /**
     * token
     */
    val token: String,

    /**
     * 过期时间
     */
    val expiredTime: Long,

    /**
     * 随机数
     */
    val random: String
)
