package com.ixleto.iot.appsdk.libscene.model

import com.ixleto.iot.appsdk.libscene.enums.SceneModeEnum

/**
 * 创建场景联动规则请求体
 *
 * @property name 场景名称
 * @property enable 是否启动
 * @property mode 执行模式
 * @property conditions 触发条件
 * @property actions 执行的动作
 */
data class SceneCreateReq(

    val name: String,

    val enable: Boolean,

    val mode: String,

    val conditions: List<SceneCondition>,

    val actions: List<SceneAction>

){
    /**
     * Convenience overload that takes a SceneModeEnum and stores only its mode string, so the
     * request keeps mode as text.
     */
    constructor(
        name: String,
        enable: Boolean,
        modeEnum: SceneModeEnum,
        conditions: List<SceneCondition>,
        actions: List<SceneAction>
    ): this(
        name, enable, modeEnum.mode, conditions, actions
    )
}
