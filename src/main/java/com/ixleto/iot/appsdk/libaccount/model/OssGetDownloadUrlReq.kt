package com.ixleto.iot.appsdk.libaccount.model

/**
 * 用户获取图片下载链接 请求参数
 */
data class OssGetDownloadUrlReq(val fileName: String, val expireHours: Int, val iotId: String? = null)
