package com.ixleto.iot.appsdk.libscene.model

/**
 * 修改情景模式的名称、是否启用
 */
data class SceneUpdateBasicReq(

    /**
     * 情景ID
     */
    val sceneId: Long,

    /**
     * 情景模式名称
     */
    val name: String,

    /**
     * 是否启用
     */
    val enable: Boolean,

    )
