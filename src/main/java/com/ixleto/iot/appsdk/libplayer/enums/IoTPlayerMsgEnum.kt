package com.ixleto.iot.appsdk.libplayer.enums

/**
 * 播放器消息（IIoTPlayerListener.onPlayMessage）
 */
enum class IoTPlayerMsgEnum {
    /** 新增一条链路追踪，extra 为 IoTPlayerTraceEnum 的序号 */
    MSG_TRACE_PATH_ADD,

    /** 链路追踪已更新 */
    MSG_TRACE_PATH_UPDATED,

    /** 视频编码格式不支持 */
    MSG_VIDEO_CODEC_UNSUPPORTED,

    /** 回放到达边界 */
    MSG_REACHED_EDGE
}
