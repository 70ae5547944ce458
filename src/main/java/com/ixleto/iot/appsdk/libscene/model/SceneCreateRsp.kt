package com.ixleto.iot.appsdk.libscene.model

/**
 * 创建场景联动规则响应体
 *
 * @property sceneId 联动规则ID
 */
data class SceneCreateRsp(
    /**
     * 联动规则ID
     */
    val sceneId: Long
)
