package com.ixleto.iot.appsdk.libscene.model

import java.io.Serializable

/**
 * 场景动作详情参数
 *
 * @property productKey 产品标识
 * @property deviceName 设备标识
 * @property identifier 服务标识
 * @property args 输入参数
 */
data class SceneActionParams(
    val productKey: String,
    val deviceName: String,
    val identifier: String?,
    val args: String?
) : Serializable
