package com.ixleto.iot.appsdk.libscene.model

import java.io.Serializable

/**
 * 场景触发条件
 *
 * @property uri 触发URI
 * @property params 触发参数信息
 */
data class SceneCondition(
    val uri: String,
    val params: SceneConditionParams,
) : Serializable
