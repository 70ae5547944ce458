/*
 * Integer result codes for playback download and muxing: 0 means success, 60601 to 60611 are muxer
 * failures, and one player message code, 0x7008, signals that the timeline is near the end of the
 * current segment.
 */
package com.ixleto.iot.appsdk.libplayer.enums

/**
 * Every member is a compile-time Int constant, so it can be used in when branches and annotations.
 */
object IoTPlaybackDownloadCodeEnum {

    // 下载成功
    const val POLARIS_MUXER_SUCCESS = 0

    // 无效的url
    const val POLARIS_MUXER_EURL = 60601

    // muxer初始化错误
    const val POLARIS_MUXER_EINIT = 60602

    // muxer未初始化
    const val POLARIS_MUXER_ENOTINIT = 60603

    // muxer没有权限
    const val POLARIS_MUXER_EPERM = 60604

    // 输入参数无效
    const val POLARIS_MUXER_EINVAL = 60605

    // muxer没有UNINIT
    const val POLARIS_MUXER_EUNINIT = 60606

    // 输入的过滤器有误
    const val POLARIS_MUXER_EFILTER = 60607

    // 无效的fontpath
    const val POLARIS_MUXER_EFONTPATH = 60608

    // 无效的logopath
    const val POLARIS_MUXER_ELOGOPATH = 60609

    // 无效的输出文件路径
    const val POLARIS_MUXER_EOUTPUTFILE = 60610

    // 无效的视频帧
    const val POLARIS_MUXER_EVIDEOFRAME = 60611


    // 时间轴快到本段的终点
    const val POLARIS_PLAYER_MESSAGE_TIMELINE_NEAR_END = 0x7008

}
