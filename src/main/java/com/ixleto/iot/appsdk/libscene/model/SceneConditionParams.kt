package com.ixleto.iot.appsdk.libscene.model

import java.io.Serializable

/**
 * 场景触发详情参数
 *
 * @property productKey 产品标识
 * @property deviceName 设备标识
 * @property identifier 事件/服务标识
 * @property propertyName 属性/参数名称
 * @property compareType 比较符号
 * @property compareValue 比较值
 */
data class SceneConditionParams(
    val productKey: String,
    val deviceName: String,
    val identifier: String?,
    val propertyName: String,
    val compareType: String,
    val compareValue: Any
) : Serializable
