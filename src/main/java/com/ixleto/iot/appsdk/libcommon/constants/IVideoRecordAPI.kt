package com.ixleto.iot.appsdk.libcommon.constants

/** Paths of the cloud recording calls, per platform. */
interface IVideoRecordAPI {
    val RECORD_QUERY: String
    val GET_VOD_PLAY_URL: String
    val RECORD_DELETE: String
    val MONTH_RECORD_QUERY: String
}
