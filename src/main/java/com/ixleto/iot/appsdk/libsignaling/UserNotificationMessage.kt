package com.ixleto.iot.appsdk.libsignaling

import com.alibaba.fastjson.JSONObject

/**
 * 用户端消息通知
 * User-side message notification
 */
data class UserNotificationMessage(
    // 消息id
    val id:String,
    // 消息类型
    val type: UserNotificationType,
    // 消息内容
    val data:JSONObject?
)
