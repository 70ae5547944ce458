/*
 * Device notification payload. productKey and deviceName are declared in the body, so equals,
 * hashCode, copy and toString ignore them.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.alibaba.fastjson.JSONObject

/**
 * 设备通知消息
 */

 data class SpecialNotificationMessage(
     val id: String,
     val type: SpecialNotificationType,
     val iotId: String?,
      val data: JSONObject?,
     val lensId: Int?,
)
{

     var productKey: String? = null
     var deviceName: String? = null
}
