/*
 * Queries monthly counts across every region that overlaps the request's time span, sending one
 * concurrent request per region in the given scope, then sums the per-day counts and hands one
 * response to the callback. The type picks the endpoint: 0 for records, 1 for events, anything
 * else for message-center events.
 */
package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libplayback.model.MonthQueryItem
import com.ixleto.iot.appsdk.libplayback.model.MonthQueryReq
import com.ixleto.iot.appsdk.libplayback.model.MonthQueryRsp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

suspend fun MonthQueryCoroutine(
    coroutineScope: CoroutineScope,
    playbackMgr: CloudPlaybackMgr,
    req: MonthQueryReq,
    type: Int,
    callback: OnResultListenerWrapper<MonthQueryRsp>
) {

    val regions = playbackMgr.regionManager.getRegionListByTime(
        req.iotId, req.beginTime, req.endTime
    )
    if (regions.isNullOrEmpty()) {
        //查询时间不在返回的区域范围内
        IoTLogger.e(playbackMgr.tag, "type=$type monthQuery Selected time not in regions")
        callback.onError(IoTSDKError(ErrorCode.TIME_OUT_OF_REGION))
        return
    }

    // Results keep region order; awaitAll suspends until every request finishes and rethrows the
    // first failure instead of reporting it to the callback.
    val results = awaitAll(*regions.map {
        coroutineScope.async {
            val gatewayHost = it.gatewayHost
            // The caller's filters (lens, event type, identifier) go with each region's request.
            val queryReq = req.copy(beginTime = it.startTime, endTime = it.endTime!!)
            when(type){
                0 ->{
                    playbackMgr.httpCloudPlayback.monthRecordQuery(
                        gatewayHost?.protocol,
                        gatewayHost?.domain,
                        queryReq
                    )
                }
                1 ->{
                    playbackMgr.httpCloudPlayback.monthEventQuery(
                        gatewayHost?.protocol,
                        gatewayHost?.domain,
                        queryReq
                    )
                } else ->{
                    playbackMgr.httpCloudPlayback.msgCenterMonthEventQuery(
                        gatewayHost?.protocol,
                        gatewayHost?.domain,
                        queryReq
                    )
                }
            }
        }
    }.toTypedArray())

    //按日期累加各区域的数量
    val combined = mutableMapOf<String, Int>()
    for (result in results) {
        result?.let {
            // A non-null dayCntList wins even when empty; eventCntList is read only when
            // dayCntList is null.
            val itemList = result.dayCntList ?: result.eventCntList
            itemList?.forEach {
                // Example: regions reporting 3 and 2 for the same date give 5; a date seen once
                // keeps its count.
                val value = combined[it.dateStr]
                combined[it.dateStr] = value?.let{
                        v ->
                    v + it.count
                } ?: it.count
            }
        }

    }

    // Items come out in the order each date first appeared, since mutableMapOf keeps insertion
    // order.
    val result = combined.map {
        MonthQueryItem(it.key, it.value)
    }
    val rsp = MonthQueryRsp(result, result)
    callback.onResult(rsp)
}
