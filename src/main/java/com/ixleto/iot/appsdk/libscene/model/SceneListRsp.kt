package com.ixleto.iot.appsdk.libscene.model

/**
 * 获取场景联动规则列表 返回数据
 *
 * @property total  总条数
 * @property pageNo 当前页码
 * @property pageSize 每页大小
 * @property sceneList 场景联动规则列表
 */
data class SceneListRsp(
    val total: Int,
    val pageNo: Int,
    val pageSize: Int,
    val sceneList: List<SceneListItem>?
)
