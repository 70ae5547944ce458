package com.ixleto.iot.appsdk.libthing.model

/**
 * 服务模型
 */
data class ThingTSLService(
    override val identifier: String,
    override val name: String,
    val method: String,
    val required: Boolean,
    val callType: String,
    val outputData: List<ThingTSLServiceParam>?,
    val inputData: Any?
):ThingDataBase(identifier, name)
