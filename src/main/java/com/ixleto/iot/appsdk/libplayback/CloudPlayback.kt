/*
 * Gives callers one static entry point for cloud playback work: month and day queries of events,
 * records and messages, deletions, play URL retrieval and device description lookups. Each public
 * method passes its request and listener unchanged to one shared CloudPlaybackMgr, so results and
 * errors arrive only through the listener and never as return values. The manager is created
 * lazily on first use from the tag, RegionManager and HttpCloudPlayback. Every later call reuses
 * that same instance, so no setup call is needed before the first request.
 */
package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libplayback.api.HttpCloudPlayback
import com.ixleto.iot.appsdk.libplayback.model.DeviceDescRsp
import com.ixleto.iot.appsdk.libplayback.model.DeviceEventDescReq
import com.ixleto.iot.appsdk.libplayback.model.DeviceMsgDescReq
import com.ixleto.iot.appsdk.libplayback.model.EventBatchDeleteReq
import com.ixleto.iot.appsdk.libplayback.model.EventQueryReq
import com.ixleto.iot.appsdk.libplayback.model.EventQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.MonthQueryReq
import com.ixleto.iot.appsdk.libplayback.model.MonthQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.RecordDeleteReq
import com.ixleto.iot.appsdk.libplayback.model.RecordQueryReq
import com.ixleto.iot.appsdk.libplayback.model.RecordQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.TimelineEventInfo
import com.ixleto.iot.appsdk.libplayback.model.VodUrlGetReq
import com.ixleto.iot.appsdk.libplayback.model.VodUrlRsp
import com.ixleto.iot.appsdk.libsignaling.RegionManager

object CloudPlayback {
    /**
     * Passed as the tag argument when the shared manager is constructed.
     */
    const val tag = "CloudPlayback"


    /**
     * 月事件查询
     * */
    @JvmStatic
    fun monthEventQuery(monthQueryReq: MonthQueryReq, listener: OnResultListener<MonthQueryRsp>) {
        getCloudPlaybackMgr().monthEventQuery(monthQueryReq, listener)
    }

    /**
     * 事件查询
     * */
    @JvmStatic
    fun eventQuery(
        params: EventQueryReq,
        listener: OnResultListener<EventQueryRsp>
    ) {
        getCloudPlaybackMgr().eventQuery(params, listener)
    }

    /**
     * 事件批量删除
     * */
    @JvmStatic
    @Deprecated(message = "use eventBatchDelete(iotId: String, eventList: List<TimelineEventInfo>, listener: OnResultListener<Any?>) instead")
    fun eventBatchDelete(
        eventBatchDeleteReq: EventBatchDeleteReq,
        listener: OnResultListener<Any>
    ) {
        // Forwards to the manager's batchDelete rather than its eventBatchDelete, with a fixed
        // leading 0 and trailing null whose meaning lies in CloudPlaybackMgr. This older form
        // hands over a whole EventBatchDeleteReq instead of an iotId plus an event list.
        getCloudPlaybackMgr().batchDelete(
            0,
            eventBatchDeleteReq,
            listener, null
        )
    }

    /**
     * 事件批量删除
     * */
    @JvmStatic
    fun eventBatchDelete(
        iotId: String,
        eventList: List<TimelineEventInfo>,
        listener: OnResultListener<Any>
    ) {
        // Unlike the deprecated overload, the device id and the events to remove travel as
        // separate arguments. CloudPlaybackMgr receives them exactly as given.
        getCloudPlaybackMgr().eventBatchDelete(
            iotId,
            eventList,
            listener
        )
    }

    /**
     * 月录像查询
     * */
    @JvmStatic
    fun monthRecordQuery(
        monthQueryReq: MonthQueryReq,
        listener: OnResultListener<MonthQueryRsp>
    ) {
        getCloudPlaybackMgr().monthRecordQuery(monthQueryReq, listener)
    }

    /**
     * 录像查询
     * */
    @JvmStatic
    fun recordQuery(params: RecordQueryReq, listener: OnResultListener<RecordQueryRsp>) {
        getCloudPlaybackMgr().recordQuery(params, listener)
    }

    /**
     * 录像删除
     * */
    @JvmStatic
    fun recordDelete(
        recordDeleteReq: RecordDeleteReq, listener: OnResultListener<Any>
    ) {
        getCloudPlaybackMgr().recordDelete(recordDeleteReq, listener)
    }

    /**
     * 云端录像播放
     * */
    @JvmStatic
    fun getVodPlayUrl(vodUrlGetReq: VodUrlGetReq, listener: OnResultListener<VodUrlRsp>) {
        getCloudPlaybackMgr().getVodPlayUrl(vodUrlGetReq, listener)
    }

    /**
     * 云端事件播放
     * */
    @JvmStatic
    fun getEventPlayUrl(vodUrlGetReq: VodUrlGetReq, listener: OnResultListener<VodUrlRsp>) {
        // Takes the same request and response types as getVodPlayUrl. Which URL is fetched depends
        // only on the manager method called.
        getCloudPlaybackMgr().getEventPlayUrl(vodUrlGetReq, listener)
    }

    /**
     * 消息事件查询
     * */
    @JvmStatic
    fun msgEventMonthQuery(
        monthQueryReq: MonthQueryReq,
        listener: OnResultListener<MonthQueryRsp>
    ) {
        // Uses the same MonthQueryReq and MonthQueryRsp types as monthEventQuery and
        // monthRecordQuery, but routes to the manager's message-side month query.
        getCloudPlaybackMgr().msgEventMonthQuery(monthQueryReq, listener)
    }

    /**
     * 消息中心事件查询
     * */
    @JvmStatic
    fun msgCenterEventQuery(params: EventQueryReq, listener: OnResultListener<EventQueryRsp>) {
        getCloudPlaybackMgr().msgCenterEventQuery(params, listener)
    }

    /**
     * 消息中心删除
     * */
    @JvmStatic
    fun msgBatchDelete(
        iotId: String,
        eventList: List<TimelineEventInfo>,
        listener: OnResultListener<Any>
    ) {
        // Has the same argument shape as eventBatchDelete(iotId, eventList, listener) but routes
        // to the manager's message deletion.
        getCloudPlaybackMgr().msgBatchDelete(
            iotId,
            eventList,
            listener
        )
    }

    /**
     * 获取设备消息说明
     * */
    @JvmStatic
    fun getDeviceMsgDesc(
        descReq: DeviceMsgDescReq,
        listener: OnResultListener<DeviceDescRsp>
    ) {
        getCloudPlaybackMgr().getDeviceMsgDesc(
            descReq,
            listener
        )
    }

    /**
     * 获取设备事件说明
     * */
    @JvmStatic
    fun getDeviceEventDesc(
        descReq: DeviceEventDescReq,
        listener: OnResultListener<DeviceDescRsp>
    ) {
        getCloudPlaybackMgr().getDeviceEventDesc(
            descReq,
            listener
        )
    }

    /**
     * 全量事件查询
     * */
    @Deprecated(
        message = "use msgCenterEventQuery(params: EventQueryReq, listener: OnResultListener<EventQueryRsp>) instead",
        replaceWith = ReplaceWith(
            "msgCenterEventQuery(params, listener)",
            "com.ixleto.iot.appsdk.libplayback.CloudPlayback.msgCenterEventQuery"
        )
    )
    @JvmStatic
    fun allEventQuery(
        params: EventQueryReq,
        listener: OnResultListener<EventQueryRsp>
    ) {
        // Calls msgCenterEventQuery directly, so both give identical results. The ReplaceWith hint
        // therefore changes no behaviour when applied.
        msgCenterEventQuery(params, listener)
    }

    /**
     * Called only from the lazy initializer below, so it runs at most once.
     */
    private fun createCloudPlaybackMgr() = CloudPlaybackMgr(
        tag,
        RegionManager,
        HttpCloudPlayback
    )

    /**
     * Kotlin's lazy defaults to synchronized mode, so concurrent first calls still build a single
     * manager. Keeping the Lazy rather than the value defers creation until getCloudPlaybackMgr is
     * first called.
     */
    private val cloudPlaybackMgr = lazy { createCloudPlaybackMgr() }
    fun getCloudPlaybackMgr(): CloudPlaybackMgr = cloudPlaybackMgr.value
}
