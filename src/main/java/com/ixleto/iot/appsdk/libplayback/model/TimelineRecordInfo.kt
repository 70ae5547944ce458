package com.ixleto.iot.appsdk.libplayback.model

/**
 * <h2>时间线录像信息，封装了一段时间范围内的所有类型录像信息</h2>
 *
 */
class TimelineRecordInfo(
    /**
     * 开始时间
     */
    var beginTime: Long,
    /**
     * 结束时间
     */
    var endTime: Long,

    /**
     * 录像类型
     */
    var recordType: Int,

    var region: String? = "",
    /**
     * 类型
     */
    var streamType: Int?,

    //录像视频封面
    var screenshotUrl: String?
)
