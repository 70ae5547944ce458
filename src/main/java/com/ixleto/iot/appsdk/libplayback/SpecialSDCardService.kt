/*
 * Exposes static entry points for SD-card queries of event times, month records, record files and
 * record times. It forwards each request and listener unchanged to one SDCardServiceBase bound to
 * SpecialSignalingDeviceMgr. That service is created on the first call to any method and shared by
 * all later calls.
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
import com.ixleto.iot.appsdk.libsignaling.signaling.SpecialSignalingDeviceMgr

object SpecialSDCardService {

    /**
     * The default synchronized lazy builds only one service, even if the first calls come from
     * several threads.
     */
    private val serviceLazy = lazy { createService() }
    /**
     * The only difference from SDCardService is this device manager; the query methods delegate
     * the same way.
     */
    private fun createService() = SDCardServiceBase(SpecialSignalingDeviceMgr)

    @JvmStatic
    fun eventTimeQuery(
        params: SDCardEventQueryReq,
        listener: OnResultListener<EventQueryRsp>
    ) {
        serviceLazy.value.eventTimeQuery(params, listener)
    }

    @JvmStatic
    fun monthRecordQuery(
        monthQueryReq: SDCardRecordMonthQueryReq,
        listener: OnResultListener<MonthQueryRsp>
    ) {
        serviceLazy.value.monthRecordQuery(monthQueryReq, listener)
    }

    @JvmStatic
    fun recordFileQuery(
        params: SDCardRecordQueryReq,
        listener: OnResultListener<RecordFileQueryRsp>
    ) {
        serviceLazy.value.recordFileQuery(params, listener)
    }

    @JvmStatic
    fun recordTimeQuery(
        params: SDCardRecordQueryReq,
        listener: OnResultListener<RecordQueryRsp>
    ) {
        serviceLazy.value.recordTimeQuery(params, listener)
    }
}
