/*
 * Answers cloud playback requests for devices: month summaries, paged record, event and message
 * lists, play URLs, descriptions and deletions. Each public method wraps the caller's listener and
 * launches a GlobalScope coroutine on Dispatchers.IO. It then finds region entries in the region
 * manager, either by region name or by iotId and time span. With those it calls the HTTP playback
 * API using the protocol and domain of each region's gateway host. List queries walk the regions
 * and page backwards inside each one, merging the pages into one response. Deletions fan out with
 * async, one request per region or gateway host, and fail if any of them returns null.
 */
package com.ixleto.iot.appsdk.libplayback

import android.text.TextUtils
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libplayback.api.BaseHttpCloudPlayback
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
import com.ixleto.iot.appsdk.libsignaling.BaseRegionManager
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

/**
 * The three constructor values are the only state, and none of them is reassigned. Each call runs
 * in its own GlobalScope coroutine, which is not tied to any lifecycle, so a call keeps running
 * even if its caller goes away.
 */
class CloudPlaybackMgr(
    private val TAG: String,
    private val mRegionManager: BaseRegionManager,
    private val mHttpCloudPlayback: BaseHttpCloudPlayback
) {
    // The names the helpers (MonthQueryCoroutine, DeviceDescQuery, TimelineEventBatchDeleteLambda) read
    internal val tag get() = TAG
    internal val regionManager get() = mRegionManager
    /**
     * Another name for the region manager: gatewayManager and regionManager return the same
     * object.
     */
    internal val gatewayManager get() = mRegionManager
    internal val httpCloudPlayback get() = mHttpCloudPlayback

    /**
     * 录像月度摘要查询
     */
    fun monthRecordQuery(monthQueryReq: MonthQueryReq, listener: OnResultListener<MonthQueryRsp>) {
        val listenerWrapper = OnResultListenerWrapper(listener)
        // The region lookup, the HTTP call and the listener callbacks all run on an IO-dispatcher
        // thread, not on the thread that called this method.
        GlobalScope.launch(Dispatchers.IO) {
            // Without a named region, every region of the month is asked and the counts summed.
            if (monthQueryReq.deviceRegion.isEmpty()) return@launch MonthQueryCoroutine(this, this@CloudPlaybackMgr, monthQueryReq, 0, listenerWrapper)
            val regionInfo = mRegionManager.getTargetRegion(monthQueryReq.deviceRegion)
            // Only the first entry of the target region list is used. A null list, an empty list
            // or a null gatewayHost on that first entry all end in TIME_OUT_OF_REGION, with no
            // request sent.
            if (regionInfo.isNullOrEmpty() || regionInfo[0].gatewayHost == null) {
                IoTLogger.e(TAG, "monthRecordQuery Gateway host is invalid.")
                listenerWrapper.onError(IoTSDKError(ErrorCode.TIME_OUT_OF_REGION))
                return@launch
            }
            val gatewayHost = regionInfo[0].gatewayHost!!
            val rsp = mHttpCloudPlayback.monthRecordQuery(gatewayHost.protocol, gatewayHost.domain, monthQueryReq)
            // A null response is the only failure the API reports here, and it becomes error code
            // -1 with a fixed message.
            if (rsp == null) {
                listenerWrapper.onError(IoTSDKError(-1, "month record query response error"))
            } else {
                listenerWrapper.onResult(rsp)
            }
        }
    }

    /**
     * 事件月度摘要查询
     */
    fun monthEventQuery(monthQueryReq: MonthQueryReq, listener: OnResultListener<MonthQueryRsp>) {
        val listenerWrapper = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            // Without a named region, every region of the month is asked and the counts summed.
            if (monthQueryReq.deviceRegion.isEmpty()) return@launch MonthQueryCoroutine(this, this@CloudPlaybackMgr, monthQueryReq, 1, listenerWrapper)
            val regionInfo = mRegionManager.getTargetRegion(monthQueryReq.deviceRegion)
            if (regionInfo.isNullOrEmpty() || regionInfo[0].gatewayHost == null) {
                IoTLogger.e(TAG, "monthEventQuery Gateway host is invalid.")
                listenerWrapper.onError(IoTSDKError(ErrorCode.TIME_OUT_OF_REGION))
                return@launch
            }
            val gatewayHost = regionInfo[0].gatewayHost!!
            val rsp = mHttpCloudPlayback.monthEventQuery(gatewayHost.protocol, gatewayHost.domain, monthQueryReq)
            if (rsp == null) {
                listenerWrapper.onError(IoTSDKError(-1, "month event query response error"))
            } else {
                listenerWrapper.onResult(rsp)
            }
        }
    }

    /**
     * 消息月度摘要查询
     */
    fun msgEventMonthQuery(monthQueryReq: MonthQueryReq, listener: OnResultListener<MonthQueryRsp>) {
        val listenerWrapper = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            // Without a named region, every region of the month is asked and the counts summed.
            if (monthQueryReq.deviceRegion.isEmpty()) return@launch MonthQueryCoroutine(this, this@CloudPlaybackMgr, monthQueryReq, 2, listenerWrapper)
            val regionInfo = mRegionManager.getTargetRegion(monthQueryReq.deviceRegion)
            if (regionInfo.isNullOrEmpty() || regionInfo[0].gatewayHost == null) {
                IoTLogger.e(TAG, "msgEventMonthQuery Gateway host is invalid.")
                listenerWrapper.onError(IoTSDKError(ErrorCode.TIME_OUT_OF_REGION))
                return@launch
            }
            val gatewayHost = regionInfo[0].gatewayHost!!
            val rsp = mHttpCloudPlayback.msgCenterMonthEventQuery(gatewayHost.protocol, gatewayHost.domain, monthQueryReq)
            if (rsp == null) {
                listenerWrapper.onError(IoTSDKError(-1, "msg month query response error"))
            } else {
                listenerWrapper.onResult(rsp)
            }
        }
    }

    /**
     * 录像列表查询, 单次最大查询100条数据，超出的数据需要多次请求查询
     */
    fun recordQuery(params: RecordQueryReq, listener: OnResultListener<RecordQueryRsp>) {
        val listenerWrapper = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            // pageSize caps the total across all pages and regions, while each single request asks
            // for at most 100. For example, with pageSize 150 the first request asks for 100 and
            // the next one asks for the remaining 50.
            val maxQueryNum = params.pageSize
            var nextEndTimeNum = params.beginTime
            val regionInfoList = mRegionManager.getRegionListByTime(params.iotId, params.beginTime, params.endTime)
            if (regionInfoList.isNullOrEmpty()) {
                IoTLogger.e(TAG, "recordQuery Selected time not in regions")
                listenerWrapper.onError(IoTSDKError(ErrorCode.TIME_OUT_OF_REGION))
                return@launch
            }
            // Starts with nextValid false; it is overwritten by each successful page, so the final
            // value comes from the last page received.
            val result = RecordQueryRsp(arrayListOf(), false, nextEndTimeNum)
            // Declared outside the loops so the final check can tell whether the most recent
            // request returned null.
            var rsp: RecordQueryRsp? = null
            for (regionInfo in regionInfoList) { //时间有可能经过多个region
                // Each region is paged from its endTime backwards, and endTime must be non-null.
                // The lower bound sent is the region's startTime, not params.beginTime.
                var toTime = regionInfo.endTime!!
                nextEndTimeNum = regionInfo.startTime
                while (true) {
                    val gatewayHost = regionInfo.gatewayHost
                    // A null gatewayHost is not rejected here; null protocol and domain are passed
                    // on to the API.
                    rsp = mHttpCloudPlayback.recordQuery(
                        gatewayHost?.protocol, gatewayHost?.domain,
                        RecordQueryReq(params.iotId, nextEndTimeNum, toTime, (maxQueryNum - result.recordFileList.size).coerceAtMost(100))
                            .apply { recordType = params.recordType; streamType = params.streamType }
                    )
                    // A failed page ends paging in this region only; the loop moves on to the next
                    // region and keeps what was already collected.
                    if (rsp == null) {
                        break
                    }
                    result.recordFileList.addAll(rsp.recordFileList)
                    result.nextValid = rsp.nextValid
                    // Reaching pageSize stops paging at once. A pageSize of 0 or less always stops
                    // after the first page, because the size is never below it.
                    if (result.recordFileList.size >= maxQueryNum) {
                        break
                    }
                    // 继续查询同一region中更早的数据
                    var nextEndTime = rsp.nextEndTime ?: 0L
                    if (nextEndTime > 0L) {
                        // The next page ends one below the reported nextEndTime, so 5000 gives
                        // toTime 4999. A missing or zero nextEndTime stays 0, which stops paging.
                        nextEndTime -= 1
                    }
                    if (!(rsp.nextValid && nextEndTime > 0L)) {
                        break
                    }
                    toTime = nextEndTime
                }
                // A full result also ends the region loop, so later regions are not queried at
                // all.
                if (result.recordFileList.size >= maxQueryNum) {
                    break
                }
            }
            // The merged nextEndTime is the beginTime of the last collected record, raised to at
            // least the startTime of the last region visited. With no records it is that
            // startTime, because the first region overwrites params.beginTime.
            result.nextEndTime = if (result.recordFileList.isNotEmpty()) {
                result.recordFileList.last().beginTime.coerceAtLeast(nextEndTimeNum)
            } else {
                nextEndTimeNum
            }
            // This is an error only when nothing was collected and the last request returned null.
            // Records from earlier pages are returned even if a later request failed, and an empty
            // list from a successful request still counts as a result.
            if (result.recordFileList.isEmpty() && rsp == null) {
                listenerWrapper.onError(IoTSDKError(-1, "timeline record response error"))
            } else {
                listenerWrapper.onResult(result)
            }
        }
    }

    /**
     * 录像删除
     */
    fun recordDelete(recordDeleteReq: RecordDeleteReq, listener: OnResultListener<Any>) {
        val listenerWrapper = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            val regionInfoList = mRegionManager.getRegionListByTime(recordDeleteReq.iotId, recordDeleteReq.beginTime, recordDeleteReq.endTime)
            if (regionInfoList.isNullOrEmpty()) {
                IoTLogger.e(TAG, "monthEventQuery Selected time not in regions")
                listenerWrapper.onError(IoTSDKError(ErrorCode.TIME_OUT_OF_REGION))
                return@launch
            }
            // Sends one delete per region in parallel, each bounded by that region's startTime and
            // endTime rather than by the requested span. endTime must be non-null.
            val deferredList = regionInfoList.map { regionInfo ->
                async {
                    val gatewayHost = regionInfo.gatewayHost
                    mHttpCloudPlayback.recordDelete(gatewayHost?.protocol, gatewayHost?.domain,
                        RecordDeleteReq(recordDeleteReq.iotId, regionInfo.startTime, regionInfo.endTime!!))
                }
            }
            val rspList = awaitAll(*deferredList.toTypedArray())
            // One null response fails the whole call, even though the other regions' requests have
            // already completed by then.
            if (rspList.any { it == null }) {
                listenerWrapper.onError(IoTSDKError(-1, "record delete error"))
            } else {
                listenerWrapper.onResult(rspList[0]!!) //返回第一个结果即可
            }
        }
    }

    /**
     * 事件列表查询, 单次最大查询100条数据，超出的数据需要多次请求查询
     */
    fun eventQuery(params: EventQueryReq, listener: OnResultListener<EventQueryRsp>) {
        val listenerWrapper = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            // Paging, merging and the final error rule follow recordQuery, counting eventList
            // entries against pageSize.
            val maxQueryNum = params.pageSize
            var nextEndTimeNum = params.beginTime
            val regionInfoList = mRegionManager.getRegionListByTime(params.iotId, params.beginTime, params.endTime)
            if (regionInfoList.isNullOrEmpty()) {
                IoTLogger.w(TAG, "queryEventList Selected time not in regions")
                listenerWrapper.onError(IoTSDKError(ErrorCode.TIME_OUT_OF_REGION))
                return@launch
            }
            val result = EventQueryRsp(arrayListOf(), false, nextEndTimeNum)
            var rsp: EventQueryRsp? = null
            for (regionInfo in regionInfoList) { //遍历region列表进行查询，因为可能会跨region
                var toTime = regionInfo.endTime!!
                nextEndTimeNum = regionInfo.startTime
                while (true) {
                    val gatewayHost = regionInfo.gatewayHost
                    // Same backward paging as recordQuery, and the filters are carried into every
                    // page.
                    rsp = mHttpCloudPlayback.eventQuery(
                        gatewayHost?.protocol, gatewayHost?.domain,
                        EventQueryReq(params.iotId, nextEndTimeNum, toTime, (maxQueryNum - result.eventList.size).coerceAtMost(100))
                            .apply { eventTypes = params.eventTypes; identifiers = params.identifiers; lensId = params.lensId }
                    )
                    if (rsp == null) {
                        break
                    }
                    result.eventList.addAll(rsp.eventList)
                    result.nextValid = rsp.nextValid
                    if (result.eventList.size >= maxQueryNum) {
                        break
                    }
                    nextEndTimeNum = nextEndTimeNum.coerceAtLeast(regionInfo.startTime)
                    // 继续查询同一region中更早的数据
                    var nextEndTime = rsp.nextEndTime ?: 0L
                    if (nextEndTime > 0L) {
                        nextEndTime -= 1
                    }
                    if (!(rsp.nextValid && nextEndTime > 0L)) {
                        break
                    }
                    toTime = nextEndTime
                }
                if (result.eventList.size >= maxQueryNum) {
                    break
                }
            }
            // The last event's beginTime, at least the last region's startTime; with no events it
            // is that startTime.
            result.nextEndTime = if (result.eventList.isNotEmpty()) {
                result.eventList.last().beginTime.coerceAtLeast(nextEndTimeNum)
            } else {
                nextEndTimeNum
            }
            // An error only if no events were collected and the last request returned null.
            if (result.eventList.isEmpty() && rsp == null) {
                listenerWrapper.onError(IoTSDKError(-1, "timeline event response error"))
            } else {
                listenerWrapper.onResult(result)
            }
        }
    }

    /**
     * 消息列表查询, 单次最大查询100条数据，超出的数据需要多次请求查询
     */
    fun msgCenterEventQuery(params: EventQueryReq, listener: OnResultListener<EventQueryRsp>) {
        val listenerWrapper = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            // Same paging as eventQuery, but through the message-center endpoint.
            val maxQueryNum = params.pageSize
            var nextEndTimeNum = params.beginTime
            val regionInfoList = mRegionManager.getRegionListByTime(params.iotId, params.beginTime, params.endTime)
            if (regionInfoList.isNullOrEmpty()) {
                IoTLogger.w(TAG, "allEventQuery Selected time not in regions")
                listenerWrapper.onError(IoTSDKError(ErrorCode.TIME_OUT_OF_REGION))
                return@launch
            }
            val result = EventQueryRsp(arrayListOf(), false, nextEndTimeNum)
            var rsp: EventQueryRsp? = null
            for (regionInfo in regionInfoList) { //遍历region列表进行查询，因为可能会跨region
                var toTime = regionInfo.endTime!!
                nextEndTimeNum = regionInfo.startTime
                while (true) {
                    val gatewayHost = regionInfo.gatewayHost
                    // Same backward paging as recordQuery, and the filters are carried into every
                    // page.
                    rsp = mHttpCloudPlayback.msgCenterEventQuery(
                        gatewayHost?.protocol, gatewayHost?.domain,
                        EventQueryReq(params.iotId, nextEndTimeNum, toTime, (maxQueryNum - result.eventList.size).coerceAtMost(100))
                            .apply { eventTypes = params.eventTypes; identifiers = params.identifiers; lensId = params.lensId }
                    )
                    if (rsp == null) {
                        break
                    }
                    result.eventList.addAll(rsp.eventList)
                    result.nextValid = rsp.nextValid
                    if (result.eventList.size >= maxQueryNum) {
                        break
                    }
                    nextEndTimeNum = nextEndTimeNum.coerceAtLeast(regionInfo.startTime)
                    // 继续查询同一region中更早的数据
                    var nextEndTime = rsp.nextEndTime ?: 0L
                    if (nextEndTime > 0L) {
                        nextEndTime -= 1
                    }
                    if (!(rsp.nextValid && nextEndTime > 0L)) {
                        break
                    }
                    toTime = nextEndTime
                }
                if (result.eventList.size >= maxQueryNum) {
                    break
                }
            }
            // Computed the same way as in eventQuery.
            result.nextEndTime = if (result.eventList.isNotEmpty()) {
                result.eventList.last().beginTime.coerceAtLeast(nextEndTimeNum)
            } else {
                nextEndTimeNum
            }
            if (result.eventList.isEmpty() && rsp == null) {
                listenerWrapper.onError(IoTSDKError(-1, "allEventQuery response error"))
            } else {
                listenerWrapper.onResult(result)
            }
        }
    }

    /**
     * 获取设备的事件描述
     */
    fun getDeviceEventDesc(descReq: DeviceEventDescReq, listener: OnResultListener<DeviceDescRsp>) {
        val listenerWrapper = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            // One device: the regions it was in during the last day, asked with the whole request.
            if (descReq.iotIdList.isNullOrEmpty()) {
                // Type 0 selects events here; getDeviceMsgDesc passes 1.
                return@launch with(DeviceDescQuery(this@CloudPlaybackMgr, descReq, 0, listenerWrapper)) { run() }
            }
            // With an iotId list, only the ids, an event querier, the wrapper and the API are
            // passed on; other fields of descReq are not. A null return is reported as error -1.
            val rsp = DeviceDescQueryParams.queryByIotIds(DeviceDescQuerierForEvent(), listenerWrapper, descReq.iotIdList!!, mHttpCloudPlayback)
            if (rsp == null) {
                listenerWrapper.onError(IoTSDKError(-1, "event desc response error"))
            } else {
                listenerWrapper.onResult(rsp)
            }
        }
    }

    /**
     * 获取设备的消息描述
     */
    fun getDeviceMsgDesc(descReq: DeviceMsgDescReq, listener: OnResultListener<DeviceDescRsp>) {
        val listenerWrapper = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            // One device: the regions it was in during the last day, asked with the whole request.
            if (descReq.iotIdList.isNullOrEmpty()) {
                // Type 1 selects messages; getDeviceEventDesc passes 0.
                return@launch with(DeviceDescQuery(this@CloudPlaybackMgr, descReq, 1, listenerWrapper)) { run() }
            }
            // Same as the event path, but using the message querier.
            val rsp = DeviceDescQueryParams.queryByIotIds(DeviceDescQuerierForMsg(), listenerWrapper, descReq.iotIdList!!, mHttpCloudPlayback)
            if (rsp == null) {
                listenerWrapper.onError(IoTSDKError(-1, "msg desc response error"))
            } else {
                listenerWrapper.onResult(rsp)
            }
        }
    }

    /**
     * 获取事件点播地址
     */
    fun getEventPlayUrl(vodUrlGetReq: VodUrlGetReq, listener: OnResultListener<VodUrlRsp>) {
        val listenerWrapper = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            val regionInfoList = mRegionManager.getRegionListByTime(vodUrlGetReq.iotId, vodUrlGetReq.beginTime, vodUrlGetReq.endTime)
            if (regionInfoList.isNullOrEmpty()) {
                IoTLogger.e(TAG, "getEventPlayUrl Selected time not in regions")
                listenerWrapper.onError(IoTSDKError(ErrorCode.TIME_OUT_OF_REGION))
                return@launch
            }
            // Only the gateway of the last region entry for the span is used, and the request is
            // sent unchanged.
            val gatewayHost = regionInfoList[regionInfoList.size - 1].gatewayHost
            val rsp = mHttpCloudPlayback.getEventPlayUrl(gatewayHost?.protocol, gatewayHost?.domain, vodUrlGetReq)
            if (rsp == null) {
                listenerWrapper.onError(IoTSDKError(-1, "event play url error"))
            } else {
                listenerWrapper.onResult(rsp)
            }
        }
    }

    /**
     * 获取录像点播地址
     */
    fun getVodPlayUrl(vodUrlGetReq: VodUrlGetReq, listener: OnResultListener<VodUrlRsp>) {
        val listenerWrapper = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            val regionInfoList = mRegionManager.getRegionListByTime(vodUrlGetReq.iotId, vodUrlGetReq.beginTime, vodUrlGetReq.endTime)
            if (regionInfoList.isNullOrEmpty()) {
                IoTLogger.e(TAG, "getVodPlayUrl Selected time not in regions")
                listenerWrapper.onError(IoTSDKError(ErrorCode.TIME_OUT_OF_REGION))
                return@launch
            }
            // Picks the same entry as getEventPlayUrl: last() is the element at size - 1.
            val gatewayHost = regionInfoList.last().gatewayHost
            val rsp = mHttpCloudPlayback.getVodPlayUrl(gatewayHost?.protocol, gatewayHost?.domain, vodUrlGetReq)
            if (rsp == null) {
                listenerWrapper.onError(IoTSDKError(-1, "vod play url response error"))
            } else {
                listenerWrapper.onResult(rsp)
            }
        }
    }

    /**
     * 事件批量删除
     */
    fun eventBatchDelete(iotId: String, eventList: List<TimelineEventInfo>, listener: OnResultListener<Any>) {
        // An empty list is rejected at once on the caller's thread, through the raw listener,
        // before any coroutine starts.
        if (eventList.isEmpty()) {
            listener.onError(IoTSDKError(ErrorCode.REQUEST_PARAM_ERROR))
            return
        }
        val listenerWrapper = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            // Events are deleted by their ids, one request per lens and region; type 0 selects
            // event deletion.
            with(TimelineEventBatchDeleteLambda(eventList, listenerWrapper, this@CloudPlaybackMgr, iotId, 0)) { run() }
        }
    }

    /**
     * 消息中心删除
     */
    fun msgBatchDelete(iotId: String, eventList: List<TimelineEventInfo>, listener: OnResultListener<Any>) {
        if (eventList.isEmpty()) {
            listener.onError(IoTSDKError(ErrorCode.REQUEST_PARAM_ERROR))
            return
        }
        val listenerWrapper = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            // Type 1 selects message deletion; eventBatchDelete passes 0.
            with(TimelineEventBatchDeleteLambda(eventList, listenerWrapper, this@CloudPlaybackMgr, iotId, 1)) { run() }
        }
    }

    // 挂起版本的批量删除，失败时返回null
    internal suspend fun batchDelete(eventBatchDeleteReq: EventBatchDeleteReq, type: Int, deviceRegion: String?): Any? =
        suspendCoroutine { continuation ->
            batchDelete(type, eventBatchDeleteReq, ContinuationResultListener(continuation), deviceRegion)
        }

    // 批量删除：按region分组，相同region合并为一个请求
    internal fun batchDelete(
        type: Int,
        eventBatchDeleteReq: EventBatchDeleteReq,
        listener: OnResultListener<Any>,
        deviceRegion: String?
    ) {
        // Rejected on the caller's thread. Through the suspend overload, this error resumes the
        // coroutine with null.
        if (eventBatchDeleteReq.eventIds.isEmpty()) {
            listener.onError(IoTSDKError(ErrorCode.REQUEST_PARAM_ERROR))
            return
        }
        val listenerWrapper = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            // A linked map keeps hosts in the order they were first seen, so rspList[0] below is
            // the response from the host of the first event id.
            val regionGroupMap = linkedMapOf<String, MutableList<Long>>()
            for (eventId in eventBatchDeleteReq.eventIds) {
                // For each id, a non-empty named region wins. Otherwise the region is looked up
                // from the iotId with the event id passed as the second argument.
                var regionInfoList =
                    if (!TextUtils.isEmpty(deviceRegion)) mRegionManager.getTargetRegion(deviceRegion!!) else null
                if (regionInfoList.isNullOrEmpty()) {
                    regionInfoList = mRegionManager.getRegionListByTime(eventBatchDeleteReq.iotId, eventId)
                }
                // A single unresolved id aborts the whole batch before any request is sent.
                if (regionInfoList.isNullOrEmpty()) {
                    IoTLogger.e(TAG, "type=$type batchDelete Selected time not in regions: $eventId")
                    listenerWrapper.onError(IoTSDKError(ErrorCode.TIME_OUT_OF_REGION))
                    return@launch
                }
                val gatewayHost = regionInfoList[0].gatewayHost
                // The grouping key joins protocol and domain with "|"; protocol "https" and domain
                // "d" give "https|d". A null part becomes the text "null".
                val hostKey = "${gatewayHost?.protocol}|${gatewayHost?.domain}"
                if (regionGroupMap[hostKey] == null) {
                    regionGroupMap[hostKey] = ArrayList()
                }
                regionGroupMap[hostKey]!!.add(eventId)
            }
            val deferredList = regionGroupMap.entries.map { entry ->
                async {
                    // Splitting the key recovers protocol and domain, but a null part comes back
                    // as the string "null".
                    val parts = entry.key.split("|")
                    if (type == 0) {
                        // copy keeps every other field of the request and replaces eventIds with
                        // this host's group.
                        mHttpCloudPlayback.eventBatchDelete(parts[0], parts[1], eventBatchDeleteReq.copy(eventIds = entry.value))
                    } else {
                        mHttpCloudPlayback.msgBatchDelete(parts[0], parts[1], eventBatchDeleteReq.copy(eventIds = entry.value))
                    }
                }
            }
            val rspList = awaitAll(*deferredList.toTypedArray())
            if (rspList.any { it == null }) {
                listenerWrapper.onError(IoTSDKError(-1, "type=$type batch delete error"))
            } else {
                // Returns the response of the first host seen; the responses from the other hosts
                // are dropped.
                listenerWrapper.onResult(rspList[0])
            }
        }
    }
}
