package com.ixleto.iot.appsdk.libscene.model

import java.io.Serializable

/**
 * 场景动作
 *
 * @property uri 触发URI
 * @property params 触发参数信息
 */
data class SceneAction(
    val uri: String,
    val params: SceneActionParams,
) : Serializable
