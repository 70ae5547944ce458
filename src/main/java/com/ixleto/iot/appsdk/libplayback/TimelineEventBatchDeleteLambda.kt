/*
 * Deletes a batch of timeline events by splitting them into one request per lens and region,
 * sending those requests through mgr.batchDelete at the same time, and reporting one outcome to
 * the listener. The requests run as async children of the caller's scope.
 */
package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libplayback.model.EventBatchDeleteReq
import com.ixleto.iot.appsdk.libplayback.model.TimelineEventInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class TimelineEventBatchDeleteLambda(
    private val events: List<TimelineEventInfo>,
    private val listener: OnResultListenerWrapper<Any>,
    private val mgr: CloudPlaybackMgr,
    private val iotId: String,
    private val type: Int,
) {
    suspend fun CoroutineScope.run() {
        // Group event ids by lens id (-1 when absent) and then by region
        val map = mutableMapOf<Int, MutableMap<String, MutableList<Long>>>()
        events.forEach { t ->
            val lensId = t.lensId ?: -1
            // Events with a null region are grouped under one shared key.
            val region = t.region ?: ""
            t.let {
                map.getOrPut(lensId) { mutableMapOf() }
                    .getOrPut(region) { mutableListOf() }
                    .add(it.eventId)
            }
        }
        // For example, (lens 1, R), (lens 1, R) and (no lens, R) give two requests: lens 1 with
        // two ids, and no lens with one id.
        val defs = map.flatMap { (lensId, regionEvents) ->
            val lensId = if (lensId < 0) null else lensId
            regionEvents.map { (region, eventIds) ->
                async {
                    val req = EventBatchDeleteReq(iotId, eventIds, lensId)
                    mgr.batchDelete(req, type, region)
                }
            }
        }
        val rspList = awaitAll(*defs.toTypedArray())
        // One null response fails the whole batch, even if other groups were deleted; on success
        // only the first response is passed on.
        if (rspList.any { it == null }) {
            listener.onError(IoTSDKError(-1, "type=$type batch delete error"))
        } else {
            listener.onResult(rspList[0])
        }
    }
}
