/*
 * Exposes static entry points for SD-card queries of event times, month records, record files and
 * record times. Each method forwards its request and listener unchanged to one shared
 * SDCardServiceBase bound to SignalingDeviceMgr. That service is built on the first call to any
 * method and reused for all later calls.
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
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr

object SDCardService {

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still build a single
     * service instance.
     */
    private val serviceLazy = lazy { createService() }
    /**
     * Binding to SignalingDeviceMgr is what sets this object apart from SpecialSDCardService,
     * which builds the same base over SpecialSignalingDeviceMgr.
     */
    private fun createService() = SDCardServiceBase(SignalingDeviceMgr)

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
