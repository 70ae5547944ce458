package com.ixleto.iot.appsdk.libscene.model

import java.io.Serializable

/**
 * 获取场景联动规则列表 —— 场景详情
 *
 * @property sceneId 场景ID
 * @property name 场景名称
 * @property enable 是否启用
 * @property mode 执行模式
 * @property conditions 执行条件
 * @property actions 执行动作
 */
data class SceneListItem(
    /**
     * 场景ID
     */
    val sceneId: Long,
    /**
     * 场景名称
     */
    var name: String,

    /**
     * 是否启用
     */
    var enable: Boolean,

    /**
     * 执行模式
     */
    var mode: String?,

    /**
     * 执行条件
     */
    var conditions: List<SceneCondition>?,

    /**
     * 执行动作
     */
    var actions: List<SceneAction>?
) : Serializable
