/*
 * Request body for an image upload link, with two shortcut constructors that always set picType to
 * "jpg".
 */
package com.ixleto.iot.appsdk.libaccount.model

import com.ixleto.iot.appsdk.libaccount.enums.OssGetUploadUrlType

/**
 * 用户获取图片上传链接 请求参数
 */
data class OssGetUploadUrlReq(
    val useType: Int,
    val picType: String?,
    val expireHours: Int?,
    val iotId: String?,
    val lensId: Int?,
) {
    constructor(uploadUrlType: OssGetUploadUrlType) : this(uploadUrlType.type, "jpg", null, null, null)

    /**
     * Preset upload: useType is fixed to PTZ_PRESET and only iotId is set.
     */
    constructor(iotId: String) : this(OssGetUploadUrlType.PTZ_PRESET.type, "jpg", null, iotId, null)
}
