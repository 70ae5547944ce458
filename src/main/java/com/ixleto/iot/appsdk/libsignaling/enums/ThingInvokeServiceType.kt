/*
 * Names the device services that can be invoked, each with an identifier spelled exactly like its
 * constant, mixing upper snake case, camel case and devTransMsg. Because the two match,
 * identifier, name() and toString() all give the same text, and renaming a constant changes the
 * text it produces.
 */
package com.ixleto.iot.appsdk.libsignaling.enums

/**
 * 设备功能点(服务)标识. identifier 与常量名相同, 所以拼接时 toString() 也得到 identifier.
 */
enum class ThingInvokeServiceType(val identifier: String) {
    SDCARD_EVENT_TIME_LIST("SDCARD_EVENT_TIME_LIST"),
    SDCARD_RECORD_LIST("SDCARD_RECORD_LIST"),
    SDCARD_RECORD_MONTH_QUERY("SDCARD_RECORD_MONTH_QUERY"),
    SDCARD_RECORD_TIME_LIST("SDCARD_RECORD_TIME_LIST"),
    ChannelStatus("ChannelStatus"),
    CreateDataChannel("CreateDataChannel"),
    DataChannelStatus("DataChannelStatus"),
    DestroyDataChannel("DestroyDataChannel"),
    GET_DEVICE_PIC("GET_DEVICE_PIC"),
    LIVE_PRE_CONNECT("LIVE_PRE_CONNECT"),
    P2P_SIGNAL_CANDIDATE("P2P_SIGNAL_CANDIDATE"),
    P2P_SIGNAL_SDP("P2P_SIGNAL_SDP"),
    P2P_START_STREAM("P2P_START_STREAM"),
    PauseVod("PauseVod"),
    QueryAvailable("QueryAvailable"),
    ResumeVod("ResumeVod"),
    SDCardPlaybackEnd("SDCardPlaybackEnd"),
    START_VOICE_INTERCOM("START_VOICE_INTERCOM"),
    STOP_VOICE_INTERCOM("STOP_VOICE_INTERCOM"),
    StartVod("StartVod"),
    StartVodByTime("StartVodByTime"),
    StopCmsLivePreview("StopCmsLivePreview"),
    StopVod("StopVod"),
    VodCtrl("VodCtrl"),
    devTransMsg("devTransMsg");

    /**
     * Makes string templates and concatenation produce the identifier, e.g. "thing.service." +
     * StartVod gives "thing.service.StartVod"; if a new constant's identifier differs from its
     * name, the identifier is what gets printed.
     */
    override fun toString(): String = identifier
}
