/*
 * Offers static cloud playback operations for play URL lookup, month query, record delete and
 * record query. Each operation forwards to one CloudPlaybackMgr built from SpecialRegionManager
 * and SpecialHttpCloudPlayback. The manager is created on the first call and receives this
 * object's tag. Every method passes its request and listener through unchanged.
 */
package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libplayback.api.SpecialHttpCloudPlayback
import com.ixleto.iot.appsdk.libplayback.model.MonthQueryReq
import com.ixleto.iot.appsdk.libplayback.model.MonthQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.RecordDeleteReq
import com.ixleto.iot.appsdk.libplayback.model.RecordQueryReq
import com.ixleto.iot.appsdk.libplayback.model.RecordQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.VodUrlGetReq
import com.ixleto.iot.appsdk.libplayback.model.VodUrlRsp
import com.ixleto.iot.appsdk.libsignaling.SpecialRegionManager

object SpecialCloudPlayback {

    /**
     * Passed to the manager as its first constructor argument.
     */
    private val tag = "SpecialCloudPlayback"
    /**
     * The default synchronized lazy keeps a single manager even when the first calls race.
     */
    private val managerLazy = lazy { createManager() }

    /**
     * Every method below uses these two dependencies, so changing either one here affects all four
     * operations.
     */
    private fun createManager() = CloudPlaybackMgr(tag, SpecialRegionManager, SpecialHttpCloudPlayback)

    @JvmStatic
    fun getVodPlayUrl(
        vodUrlGetReq: VodUrlGetReq,
        listener: OnResultListener<VodUrlRsp>
    ) {
        managerLazy.value.getVodPlayUrl(vodUrlGetReq, listener)
    }

    @JvmStatic
    fun monthRecordQuery(
        monthQueryReq: MonthQueryReq,
        listener: OnResultListener<MonthQueryRsp>
    ) {
        managerLazy.value.monthRecordQuery(monthQueryReq, listener)
    }

    @JvmStatic
    fun recordDelete(
        recordDeleteReq: RecordDeleteReq,
        listener: OnResultListener<Any>
    ) {
        // The listener is typed Any, so a delete yields no typed payload to the caller.
        managerLazy.value.recordDelete(recordDeleteReq, listener)
    }

    @JvmStatic
    fun recordQuery(
        params: RecordQueryReq,
        listener: OnResultListener<RecordQueryRsp>
    ) {
        managerLazy.value.recordQuery(params, listener)
    }
}
