package com.ixleto.iot.appsdk.libplayback.model

/**
 * As a data class, equality and hashCode use all five mutable fields.
 */
data class SDCardRecordFileInfo(
    //录像文件名
    var filename: String,
    //文件大小
    var fileSize: Long,
    //录像类型
    var recordType: Int,
    //开始时间
    var beginTime: Long,
    //结束时间
    var endTime: Long
)
