/*
 * Static entry point for querying a LAN-connected device's SD card: record times, record files,
 * months with records and event times. Each method hands its request and listener to one
 * SDCardServiceBase built over LanLinkSignalingDeviceMgr. Results therefore arrive only through
 * the listener, and all calls share that single instance.
 */
package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libplayback.model.EventQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.MonthQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.RecordFileQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.RecordQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.SDCardEventQueryReq
import com.ixleto.iot.appsdk.libplayback.model.SDCardRecordMonthQueryReq
import com.ixleto.iot.appsdk.libplayback.model.SDCardRecordQueryReq
import com.ixleto.iot.appsdk.libsignaling.signaling.LanLinkSignalingDeviceMgr

object LanDeviceSDCardService {
    @JvmStatic
    fun recordTimeQuery(params: SDCardRecordQueryReq, listener: OnResultListener<RecordQueryRsp>) {
        // recordTimeQuery and recordFileQuery take the same SDCardRecordQueryReq but deliver
        // different results: RecordQueryRsp versus RecordFileQueryRsp.
        service.value.recordTimeQuery(params, listener)
    }

    @JvmStatic
    fun recordFileQuery(
        params: SDCardRecordQueryReq,
        listener: OnResultListener<RecordFileQueryRsp>
    ) {
        service.value.recordFileQuery(params, listener)

    }

    @JvmStatic
    fun monthRecordQuery(
        monthQueryReq: SDCardRecordMonthQueryReq,
        listener: OnResultListener<MonthQueryRsp>
    ) {
        service.value.monthRecordQuery(monthQueryReq, listener)
    }

    @JvmStatic
    fun eventTimeQuery(params: SDCardEventQueryReq, listener: OnResultListener<EventQueryRsp>) {
        service.value.eventTimeQuery(params, listener)
    }

    private fun createService(): SDCardServiceBase {
        return SDCardServiceBase(LanLinkSignalingDeviceMgr)
    }

    /**
     * Kotlin's lazy is synchronized by default, so the service is created once, on the first call
     * to any method above.
     */
    private val service = lazy { createService() }
}
