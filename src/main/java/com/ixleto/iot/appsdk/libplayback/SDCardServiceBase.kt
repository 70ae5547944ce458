/*
 * Reads what a device's SD card holds by sending thing-service calls through one signaling
 * protocol object: paged event lists, the dates with recordings in a month, paged record files and
 * paged record time spans. The three paged queries share one shape: a background coroutine loops,
 * and each round sends a request and suspends until the callback resumes it. Each round then
 * appends the items sorted newest first and moves the window's end to just before the earliest
 * start collected so far. The loop stops when the page is full, the device reports no more, or the
 * window closes, and then one result or error goes to the caller. The month query makes a single
 * call and answers from inside its callback.
 */
package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libplayback.model.EventQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.MonthQueryItem
import com.ixleto.iot.appsdk.libplayback.model.MonthQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.RecordFileQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.RecordQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.SDCardEventQueryReq
import com.ixleto.iot.appsdk.libplayback.model.SDCardRecordFileInfo
import com.ixleto.iot.appsdk.libplayback.model.SDCardRecordMonthQueryReq
import com.ixleto.iot.appsdk.libplayback.model.SDCardRecordQueryReq
import com.ixleto.iot.appsdk.libplayback.model.TimelineEventInfo
import com.ixleto.iot.appsdk.libplayback.model.TimelineRecordInfo
import com.ixleto.iot.appsdk.libsignaling.enums.ThingInvokeServiceType
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp
import com.ixleto.iot.appsdk.libsignaling.signaling.AbstractSignalingProtocol
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope

/**
 * Open so subclasses can reuse the queries; every query sends through the same mSignalingDeviceMgr
 * passed in here.
 */
open class SDCardServiceBase(private val mSignalingDeviceMgr: AbstractSignalingProtocol) {

    private val tag = "SDCardServiceBase"

    /**
     * 按时间段分页查询SD卡中的事件列表
     */
    fun eventTimeQuery(
        params: SDCardEventQueryReq,
        listener: OnResultListener<EventQueryRsp>
    ) {
        val wrapper = OnResultListenerWrapper(listener)

        // Caps a single request at 50 events; the page is filled over several rounds if pageSize
        // is larger.
        val queryMaxSize = 50

        val requiredQuerySize = params.pageSize
        var nextBeginTime = params.beginTime
        var nextEndTime = params.endTime


        // Accumulates results across all rounds; the cursor starts at beginTime and nextValid at
        // false until a reply sets them.
        val queryRsp = EventQueryRsp(mutableListOf(), false, nextBeginTime)

        // The method returns at once; the loop and the final listener call run later on an IO
        // thread, in a coroutine not bound to any caller scope.
        GlobalScope.launch(Dispatchers.IO) {
            // Declared outside the loop so that, after it ends, a null value shows the last round
            // got no usable list.
            var data: List<SDCardEventTimeItem>?

            do {
                // Requests only what is still missing, at most 50; e.g. pageSize 120 with full
                // replies asks for 50, then 50, then 20.
                val querySize = (requiredQuerySize - queryRsp.eventList.size).coerceAtMost(queryMaxSize)

                val args = mutableMapOf<String, Any>(
                    "BeginTime" to nextBeginTime.toString(),
                    "EndTime" to nextEndTime.toString(),
                    "QuerySize" to querySize
                )

                // The event type filter is sent only when the caller set one; otherwise the device
                // is asked for every type.
                if (params.eventType != null) {
                    args["Type"] = params.eventType!!
                }

                // Bridges the callback API into the loop. A transport error resumes with null
                // instead of throwing, so it ends the loop at the null check below.
                val rsp = suspendCoroutine<SDCardEventTimeRsp?> { continuation ->
                    mSignalingDeviceMgr.invokeThingService(
                        params.compressAck,
                        params.productKey,
                        params.deviceName,
                        0,
                        ThingInvokeServiceType.SDCARD_EVENT_TIME_LIST.identifier,
                        args,
                        object : OnResultListener<SignallingRsp> {
                            override fun onError(error: IoTSDKError) {
                                continuation.resume(null)
                            }

                            override fun onResult(result: SignallingRsp) {
                                val rsp = JsonUtils.parseJson(
                                    JsonUtils.toJsonString(result.data), SDCardEventTimeRsp::class.java
                                )
                                continuation.resume(rsp)
                            }
                        })
                }

                data = rsp?.TimeList
                // A failed call or a reply without TimeList ends paging; data stays null, which
                // the error check after the loop relies on.
                if (rsp == null || data == null) {
                    break
                }

                // Set before the empty check, so even an empty reply updates whether the device
                // claims more data.
                queryRsp.nextValid = rsp.NextValid == 1

                // An empty list stops paging without moving the cursor.
                if (data.isEmpty()) {
                    break
                }

                // 按照开始时间降序（最晚的在前面）
                val rspList = data.sortedByDescending { it.BeginTime.toLong() }
                queryRsp.eventList.addAll(rspList.map {
                    TimelineEventInfo(
                        beginTime = it.BeginTime.toLong(),
                        endTime = it.EndTime.toLong(),
                        eventType = it.Type.toInt()
                    ).apply {
                        // The event's begin time doubles as its id; dataType is fixed at 1 for
                        // events from this query.
                        eventId = it.BeginTime.toLong()
                        picId = it.PicId
                        dataType = 1
                    }
                })

                // 记录本轮最早一条的开始时间，下次请求以此为基础
                queryRsp.nextEndTime = queryRsp.eventList.last().beginTime

                nextEndTime = queryRsp.nextEndTime!!

                // Stepping back one excludes the item that starts exactly at the cursor, e.g.
                // earliest start 1700 makes the next EndTime 1699. At 0 it is left alone so it
                // cannot go negative.
                if (nextEndTime > 0) {
                    nextEndTime--
                }

            } while (queryRsp.eventList.size < requiredQuerySize && rsp.NextValid != 0 && nextEndTime > nextBeginTime)

            // Once the device reports no more data, a cursor still at or above beginTime is pinned
            // to beginTime. For example, beginTime 1000 and cursor 1700 return 1000. With no items
            // at all, the cursor also becomes beginTime.
            if (queryRsp.nextEndTime != null) {
                if (!queryRsp.nextValid && queryRsp.nextEndTime!! >= nextBeginTime) {
                    queryRsp.nextEndTime = nextBeginTime
                }
            } else {
                queryRsp.nextEndTime = nextBeginTime
            }

            // An error is reported only when nothing was collected and the last round failed.
            // Items from earlier rounds are still delivered after a later failure, and an empty
            // but valid reply yields an empty success.
            if (queryRsp.eventList.isEmpty() && data == null) {
                wrapper.onError(
                    IoTSDKError(-1, "sdcard timeline time event response error")
                )
            } else {
                wrapper.onResult(queryRsp)
            }
        }
    }

    /**
     * 查询月的录像日期
     */
    fun monthRecordQuery(
        monthQueryReq: SDCardRecordMonthQueryReq,
        listener: OnResultListener<MonthQueryRsp>
    ) {
        val wrapper = OnResultListenerWrapper(listener)

        // Year and month are passed through unchanged as the service's arguments.
        val params = mapOf(
            "Year" to monthQueryReq.year,
            "Month" to monthQueryReq.month
        )

        // A single request with no paging; this call does not pass a compressAck flag.
        mSignalingDeviceMgr.invokeThingService(
            monthQueryReq.productKey, monthQueryReq.deviceName, 0,
            ThingInvokeServiceType.SDCARD_RECORD_MONTH_QUERY.identifier, params, object : OnResultListener<SignallingRsp> {
                // Transport errors are forwarded to the caller unchanged.
                override fun onError(error: IoTSDKError) {
                    wrapper.onError(error)
                }

                override fun onResult(result: SignallingRsp) {
                    // Parsing and mapping are guarded, so a malformed reply becomes an error
                    // instead of escaping the callback.
                    try {
                        val rsp = JsonUtils.parseJson(
                            JsonUtils.toJsonString(result.data), SDCardRecordMonthRsp::class.java
                        )

                        val recordList = mutableListOf<MonthQueryItem>()

                        // Null entries in the list are skipped. A null reply or list yields an
                        // empty result rather than an error, and each date found is marked with 1.
                        rsp?.MonthRecordList?.forEach {
                            if (it != null)
                                recordList.add(MonthQueryItem(it.DateStr, 1))
                        }

                        wrapper.onResult(MonthQueryRsp(null, recordList))
                    } catch (t: Throwable) {
                        IoTLogger.e(tag, "monthRecordQuery error", t)
                        // Routed through this listener's own onError, so the caller receives the
                        // failure through the same wrapper.
                        onError(IoTSDKError(t))
                    }
                }
            }
        )
    }

    /**
     * 按时间段分页查询SD卡中的录像文件列表
     */
    fun recordFileQuery(
        params: SDCardRecordQueryReq,
        listener: OnResultListener<RecordFileQueryRsp>
    ) {
        val wrapper = OnResultListenerWrapper(listener)

        // Record file requests are capped at 30 items per round.
        val queryMaxSize = 30

        val requiredQuerySize = params.pageSize
        var nextBeginTime = params.beginTime
        var nextEndTime = params.endTime


        val queryRsp = RecordFileQueryRsp(mutableListOf(), false, nextBeginTime)

        GlobalScope.launch(Dispatchers.IO) {
            var data: List<SDCardRecordFileItem>?

            do {
                val querySize = (requiredQuerySize - queryRsp.recordFileList.size).coerceAtMost(queryMaxSize)

                // Unlike the event query, Type is always sent, taken straight from
                // params.recordType.
                val args = mapOf(
                    "BeginTime" to nextBeginTime.toString(),
                    "EndTime" to nextEndTime.toString(),
                    "QuerySize" to querySize,
                    "Type" to params.recordType
                )

                // Same callback bridge as the event query: a failure resumes with null and ends
                // paging.
                val rsp = suspendCoroutine<SDCardRecordFileRsp?> { continuation ->
                    mSignalingDeviceMgr.invokeThingService(
                        params.compressAck,
                        params.productKey,
                        params.deviceName,
                        0,
                        ThingInvokeServiceType.SDCARD_RECORD_LIST.identifier,
                        args,
                        object : OnResultListener<SignallingRsp> {
                            override fun onError(error: IoTSDKError) {
                                continuation.resume(null)
                            }

                            override fun onResult(result: SignallingRsp) {
                                val rsp = JsonUtils.parseJson(
                                    JsonUtils.toJsonString(result.data), SDCardRecordFileRsp::class.java
                                )
                                continuation.resume(rsp)
                            }
                        })
                }

                // A missing RecordList is treated the same as a failed call.
                data = rsp?.RecordList

                if (rsp == null || data == null) {
                    break
                }

                queryRsp.nextValid = rsp.NextValid == 1

                if (data.isEmpty()) {
                    break
                }

                // Inside this block the unqualified nextEndTime is the local loop variable,
                // because locals shadow receiver members; the response's cursor must be written as
                // this.nextEndTime.
                with(queryRsp) {
                    // 按照开始时间降序（最晚的录像在前面）
                    val rspList = data.sortedByDescending { it.BeginTime.toLong() }
                    // File name and size are copied as sent; type and both times are parsed from
                    // strings.
                    this.recordFileList.addAll(rspList.map {
                        SDCardRecordFileInfo(
                            filename = it.FileName,
                            fileSize = it.Size,
                            recordType = it.Type.toInt(),
                            beginTime = it.BeginTime.toLong(),
                            endTime = it.EndTime.toLong()
                        )
                    })

                    // 记录本轮最早一条录像的开始时间，下次请求以此为基础
                    this.nextEndTime = this.recordFileList.last().beginTime

                    nextEndTime = this.nextEndTime!!

                    if (nextEndTime > 0) {
                        nextEndTime--
                    }
                }
            } while (
                queryRsp.recordFileList.size < requiredQuerySize &&
                rsp.NextValid != 0 &&
                nextEndTime > nextBeginTime
            )

            if (queryRsp.nextEndTime != null) {
                if (!queryRsp.nextValid && queryRsp.nextEndTime!! >= nextBeginTime) {
                    queryRsp.nextEndTime = nextBeginTime
                }
            } else {
                queryRsp.nextEndTime = nextBeginTime
            }

            // As with events, only an empty result from a failed last round becomes an error.
            if (queryRsp.recordFileList.isEmpty() && data == null) {
                wrapper.onError(
                    IoTSDKError(-1, "sdcard timeline file record response error")
                )
            } else {
                wrapper.onResult(queryRsp)
            }
        }
    }

    /**
     * 根据指定时间查找录像列表
     */
    fun recordTimeQuery(
        params: SDCardRecordQueryReq,
        listener: OnResultListener<RecordQueryRsp>
    ) {
        val wrapper = OnResultListenerWrapper(listener)

        // Time span queries use the same 30-item cap and the same paging rules as record files,
        // but call the record time list service.
        val queryMaxSize = 30

        val requiredQuerySize = params.pageSize
        var nextBeginTime = params.beginTime
        var nextEndTime = params.endTime


        // The list in this response holds TimelineRecordInfo spans rather than file entries.
        val queryRsp = RecordQueryRsp(mutableListOf(), false, nextBeginTime)

        GlobalScope.launch(Dispatchers.IO) {
            var data: List<SDCardRecordTimeItem>?

            do {
                val querySize = (requiredQuerySize - queryRsp.recordFileList.size).coerceAtMost(queryMaxSize)

                val args = mapOf(
                    "BeginTime" to nextBeginTime.toString(),
                    "EndTime" to nextEndTime.toString(),
                    "QuerySize" to querySize,
                    "Type" to params.recordType
                )

                // Resumes with null on error, so a failed round ends paging just as in the other
                // queries.
                val rsp = suspendCoroutine<SDCardRecordTimeRsp?> { continuation ->
                    mSignalingDeviceMgr.invokeThingService(
                        params.compressAck,
                        params.productKey,
                        params.deviceName,
                        0,
                        ThingInvokeServiceType.SDCARD_RECORD_TIME_LIST.identifier,
                        args,
                        object : OnResultListener<SignallingRsp> {
                            override fun onError(error: IoTSDKError) {
                                continuation.resume(null)
                            }

                            override fun onResult(result: SignallingRsp) {
                                val rsp = JsonUtils.parseJson(
                                    JsonUtils.toJsonString(result.data), SDCardRecordTimeRsp::class.java
                                )
                                continuation.resume(rsp)
                            }
                        })
                }

                data = rsp?.TimeList
                if (rsp == null || data == null) {
                    break
                }

                queryRsp.nextValid = rsp.NextValid == 1

                if (data.isEmpty()) {
                    break
                }

                with(queryRsp) {
                    // 按照开始时间降序（最晚的录像在前面）
                    val rspList = data.sortedByDescending { it.BeginTime.toLong() }
                    this.recordFileList.addAll(rspList.map {
                        // Only begin, end and type are known from this reply; the last three
                        // constructor arguments are passed as null.
                        TimelineRecordInfo(
                            it.BeginTime.toLong(),
                            it.EndTime.toLong(),
                            it.Type.toInt(),
                            null,
                            null,
                            null
                        )
                    })

                    // 记录本轮最早一条录像的开始时间，下次请求以此为基础
                    this.nextEndTime = this.recordFileList.last().beginTime

                    // Writes the local cursor that drives the loop, using the value just stored in
                    // the response.
                    nextEndTime = this.nextEndTime!!

                    if (nextEndTime > 0) {
                        nextEndTime--
                    }
                }
            } while (queryRsp.recordFileList.size < requiredQuerySize && rsp.NextValid != 0 && nextEndTime > nextBeginTime)

            if (queryRsp.nextEndTime != null) {
                if (!queryRsp.nextValid && queryRsp.nextEndTime!! >= nextBeginTime) {
                    queryRsp.nextEndTime = nextBeginTime
                }
            } else {
                queryRsp.nextEndTime = nextBeginTime
            }

            // The reply's own NextEndTime is never read; the cursor returned is the one computed
            // from the collected items.
            if (queryRsp.recordFileList.isEmpty() && data == null) {
                wrapper.onError(
                    IoTSDKError(-1, "sdcard timeline time record  response error")
                )
            } else {
                wrapper.onResult(queryRsp)
            }
        }
    }

    /**
     * Field names match the JSON keys of the device reply exactly, since JsonUtils maps by name.
     * NextValid equal to 1 marks more data, and times are decimal strings.
     */
    data class SDCardEventTimeRsp(
        val TimeList: List<SDCardEventTimeItem>?,
        val NextValid: Int,
        val NextEndTime: String?
    )

    /**
     * PicId may be absent and is copied as is onto the event.
     */
    data class SDCardEventTimeItem(
        val BeginTime: String,
        val EndTime: String,
        val Type: String,
        val PicId: String?
    )

    /**
     * Both the list and its entries may be null; monthRecordQuery skips null entries.
     */
    data class SDCardRecordMonthRsp(
        val MonthRecordList: List<SDCardRecordMonthItem?>?
    )

    data class SDCardRecordMonthItem(
        val DateStr: String
    )

    /**
     * Same paging fields as the event reply, with the items under RecordList instead of TimeList.
     */
    data class SDCardRecordFileRsp(
        val RecordList: List<SDCardRecordFileItem>?,
        val NextValid: Int,
        val NextEndTime: String?
    )

    /**
     * Size arrives as a number, while type and times arrive as strings parsed by the caller.
     */
    data class SDCardRecordFileItem(
        val FileName: String,
        val Size: Long,
        val Type: String,
        val BeginTime: String,
        val EndTime: String
    )

    /**
     * Same paging envelope as the other replies, carrying time spans under TimeList.
     */
    data class SDCardRecordTimeRsp(
        val TimeList: List<SDCardRecordTimeItem>?,
        val NextValid: Int,
        val NextEndTime: String?
    )

    /**
     * Holds only a span and its type, with no file name or size.
     */
    data class SDCardRecordTimeItem(
        val BeginTime: String,
        val EndTime: String,
        val Type: String
    )
}
