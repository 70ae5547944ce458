package com.ixleto.iot.appsdk.libscene.model

import com.ixleto.iot.appsdk.libscene.enums.SceneModeEnum

/**
 * 编辑情景
 * @param sceneId 情景id
 * @param name 情景名称
 * @param enable 情景是否可用
 * @param mode 执行模式
 * @param conditions 情景条件
 * @param actions 情景执行操作
 */
data class SceneUpdateReq(

    val sceneId: Long,

    val name: String,

    val enable: Boolean,

    /**
     * 执行模式
     */
    val mode: String,

    val conditions: List<SceneCondition>,

    val actions: List<SceneAction>
) {

    /**
     * Secondary constructor taking the enum. It stores modeEnum.mode, so the request always
     * carries the string form of the execution mode.
     */
    constructor(
        sceneId: Long,
        name: String,
        enable: Boolean,
        modeEnum: SceneModeEnum,
        conditions: List<SceneCondition>,
        actions: List<SceneAction>,
    ) : this(
        sceneId,
        name,
        enable,
        modeEnum.mode,
        conditions,
        actions,
    )
}
