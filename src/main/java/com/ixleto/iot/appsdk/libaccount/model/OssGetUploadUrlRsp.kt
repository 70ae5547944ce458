package com.ixleto.iot.appsdk.libaccount.model

/**
 * 用户获取图片上传链接 响应参数
 */
data class OssGetUploadUrlRsp(
    /**
     * oss链接
     */
    val url: String,

    /**
     * oss图片名
     */
    val fileName: String
)
