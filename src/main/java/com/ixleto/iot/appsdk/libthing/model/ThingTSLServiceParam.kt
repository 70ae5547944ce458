package com.ixleto.iot.appsdk.libthing.model

/**
 * 服务参数
 */
data class ThingTSLServiceParam(override val identifier: String, override val name: String, val dataType: ThingTSLDataType):ThingDataBase(identifier,name)
