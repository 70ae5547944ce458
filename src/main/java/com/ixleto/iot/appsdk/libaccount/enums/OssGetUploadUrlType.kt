/*
 * Upload purposes, each with an integer code; OpenAccount requests avatar uploads.
 */
package com.ixleto.iot.appsdk.libaccount.enums

/**
 * 上传文件用途
 */
enum class OssGetUploadUrlType(val type: Int) {
    USER_AVATAR(1),
    PTZ_PRESET(2),
}
