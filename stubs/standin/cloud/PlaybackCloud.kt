// Stand-in for the IoT cloud's playback data (see CloudStandIn): each device's cloud recordings,
// events, message-centre entries and cloud-storage subscriptions, in memory, the routes of the
// playback paths, which answer from them, and the playlists at the VOD URLs that they hand out.
package standin.cloud

import com.alibaba.fastjson.JSONObject
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

object PlaybackCloud {
    class Record(val beginTime: Long, val endTime: Long, val recordType: Int, val streamType: Int, val region: String)

    class Event(
        val eventId: Long, val beginTime: Long, val endTime: Long, val eventType: Int,
        val identifier: String?, val lensId: Int?, val region: String, val picId: String
    )

    class Service(
        val commodityName: String, val recordType: Int, val lifecycle: Int, val months: Int,
        val startTime: Long, val endTime: Long
    )

    /** A timeline of events (the event list or the message centre) per device. */
    class Timeline {
        val items = ConcurrentHashMap<String, CopyOnWriteArrayList<Event>>()
        fun of(iotId: String?): MutableList<Event> = items.getOrPut(iotId ?: "") { CopyOnWriteArrayList() }
    }

    val records = ConcurrentHashMap<String, CopyOnWriteArrayList<Record>>()
    val events = Timeline()
    val messages = Timeline()
    val services = ConcurrentHashMap<String, CopyOnWriteArrayList<Service>>()
    private val nextEventId = AtomicLong(1)

    fun recordsOf(iotId: String?): MutableList<Record> = records.getOrPut(iotId ?: "") { CopyOnWriteArrayList() }

    fun addRecord(iotId: String, beginTime: Long, endTime: Long, region: String, recordType: Int = 1, streamType: Int = 0) {
        recordsOf(iotId).add(Record(beginTime, endTime, recordType, streamType, region))
    }

    /** Adds an event (or, with [timeline] = messages, a message); its picture id starts with the region. */
    fun addEvent(
        iotId: String, beginTime: Long, endTime: Long, eventType: Int, region: String,
        identifier: String? = null, lensId: Int? = null, timeline: Timeline = events
    ): Event {
        val id = nextEventId.getAndIncrement()
        return Event(id, beginTime, endTime, eventType, identifier, lensId, region, "$region/${iotId}_$id")
            .also { timeline.of(iotId).add(it) }
    }

    private fun auth(handler: (CloudCall) -> Any?) = Route(true, handler)

    val routes: Map<String, Route> = mapOf(
        "/client/vision/customer/record/query" to auth { recordQuery(it.params) },
        "/client/vision/customer/record/delete" to auth { recordDelete(it.params) },
        "/client/vision/customer/vod/geturl" to auth { vodUrl(it.params, "record") },
        "/client/vision/customer/monthrecord/query" to auth { monthQuery(it.params, null) },
        "/client/vision/customer/event/query" to auth { eventQuery(it.params, events) },
        "/client/vision/customer/event/batchdelete" to auth { batchDelete(it.params, events) },
        "/client/vision/customer/vod/event/geturl" to auth { vodUrl(it.params, "event") },
        "/client/vision/customer/monthevent/query" to auth { monthQuery(it.params, events) },
        "/client/vision/customer/event/desc" to auth { desc(it.params, events) },
        "/client/vision/customer/message/center/event/query" to auth { eventQuery(it.params, messages) },
        "/client/vision/customer/message/center/batchdelete" to auth { batchDelete(it.params, messages) },
        "/client/vision/customer/month/message/center/query" to auth { monthQuery(it.params, messages) },
        "/client/vision/customer/message/center/desc" to auth { desc(it.params, messages) },
        "/client/vision/customer/picture/querybyids" to auth { pictures(it.params) },
        "/client/device/cloudstorage/current/get" to auth { currentService(it.params) },
        "/client/device/cloudstorage/history" to auth { serviceHistory(it.params) },
    )

    private fun JSONObject.ints(key: String): List<Int>? = getJSONArray(key)?.map { (it as Number).toInt() }

    /** A page of [found] (latest first) of at most pageSize items, with the cursor to go on from. */
    private fun <T> page(p: JSONObject, found: List<T>, listKey: String, beginOf: (T) -> Long, item: (T) -> Map<String, Any?>): Map<String, Any?> {
        val sorted = found.sortedByDescending(beginOf)
        val items = sorted.take(p.getIntValue("pageSize").coerceAtLeast(0))
        return mapOf(
            listKey to items.map(item),
            "nextValid" to (items.size < sorted.size),
            "nextEndTime" to (items.lastOrNull()?.let(beginOf) ?: p.getLongValue("beginTime"))
        )
    }

    // The records that overlap [beginTime, endTime], of recordType and streamType when given.
    private fun recordQuery(p: JSONObject): Map<String, Any?> {
        val begin = p.getLongValue("beginTime")
        val end = p.getLongValue("endTime")
        val found = recordsOf(p.getString("iotId")).filter {
            it.beginTime <= end && it.endTime >= begin &&
                (p["recordType"] == null || p.getIntValue("recordType") == it.recordType) &&
                (p["streamType"] == null || p.getIntValue("streamType") == it.streamType)
        }
        return page(p, found, "recordFileList", { it.beginTime }) {
            mapOf(
                "beginTime" to it.beginTime, "endTime" to it.endTime, "recordType" to it.recordType,
                "region" to it.region, "streamType" to it.streamType,
                "screenshotUrl" to "http://${CloudStandIn.host}/screenshot/${p.getString("iotId")}_${it.beginTime}.jpg"
            )
        }
    }

    // Deletes the records that begin in [beginTime, endTime].
    private fun recordDelete(p: JSONObject): Map<String, Any?> {
        val list = recordsOf(p.getString("iotId"))
        val gone = list.filter { it.beginTime in p.getLongValue("beginTime")..p.getLongValue("endTime") }
        list.removeAll(gone)
        return mapOf("count" to gone.size)
    }

    // The begin and end times of the device's records, or events, that overlap [begin, end].
    private fun clips(kind: String, iotId: String?, begin: Long, end: Long): List<Pair<Long, Long>> =
        (if (kind == "record") recordsOf(iotId).map { it.beginTime to it.endTime } else events.of(iotId).map { it.beginTime to it.endTime })
            .filter { it.first <= end && it.second >= begin }

    // A play URL for a time range that holds a record, or an event.
    private fun vodUrl(p: JSONObject, kind: String): Map<String, Any?> {
        val iotId = p.getString("iotId")
        val begin = p.getLongValue("beginTime")
        val end = p.getLongValue("endTime")
        if (clips(kind, iotId, begin, end).isEmpty()) throw CloudError(404, "no $kind in the time range")
        return mapOf("vodUrl" to "http://${CloudStandIn.host}/vod/$kind/${iotId}_${begin}_$end.m3u8")
    }

    /** The playlist at a path of a VOD URL: one entry (length, device, begin-end) per clip in its range; null when none. */
    fun vod(path: String): String? {
        val (kind, iotId, begin, end) = Regex("/vod/(record|event)/(.+)_(\\d+)_(\\d+)\\.m3u8").matchEntire(path)?.destructured ?: return null
        val found = clips(kind, iotId, begin.toLong(), end.toLong()).ifEmpty { return null }
        return found.joinToString("", "#EXTM3U\n", "#EXT-X-ENDLIST\n") { "#EXTINF:${(it.second - it.first) / 1000.0},$iotId ${it.first}-${it.second}\n" }
    }

    private fun matches(e: Event, p: JSONObject): Boolean =
        (p["lensId"] == null || p.getInteger("lensId") == e.lensId) &&
            (p["eventType"] == null || p.getIntValue("eventType") == e.eventType) &&
            (p["identifier"] == null || p.getString("identifier") == e.identifier) &&
            (p.ints("eventTypes").isNullOrEmpty() || e.eventType in p.ints("eventTypes")!!) &&
            (p.getJSONArray("identifiers").isNullOrEmpty() || e.identifier in p.getJSONArray("identifiers"))

    // Counts per day (yyyyMMdd in zoneOffsetId) of the records, or of the timeline's items, that
    // begin in [beginTime, endTime].
    private fun monthQuery(p: JSONObject, timeline: Timeline?): Map<String, Any?> {
        val range = p.getLongValue("beginTime")..p.getLongValue("endTime")
        val zone = runCatching { ZoneId.of(p.getString("zoneOffsetId")) }.getOrDefault(ZoneId.of("UTC"))
        val day = DateTimeFormatter.ofPattern("yyyyMMdd").withZone(zone)
        val times = if (timeline == null) recordsOf(p.getString("iotId")).map { it.beginTime }
        else timeline.of(p.getString("iotId")).filter { matches(it, p) }.map { it.beginTime }
        val counts = times.filter { it in range }.sorted().groupingBy { day.format(Instant.ofEpochMilli(it)) }.eachCount()
        val list = counts.map { mapOf("dateStr" to it.key, "count" to it.value) }
        return mapOf((if (timeline == null) "dayCntList" else "eventCntList") to list)
    }

    private fun eventQuery(p: JSONObject, timeline: Timeline): Map<String, Any?> {
        val range = p.getLongValue("beginTime")..p.getLongValue("endTime")
        val found = timeline.of(p.getString("iotId")).filter { it.beginTime in range && matches(it, p) }
        return page(p, found, "eventList", { it.beginTime }) {
            mapOf(
                "eventId" to it.eventId, "beginTime" to it.beginTime, "endTime" to it.endTime,
                "eventType" to it.eventType, "identifier" to it.identifier, "lensId" to it.lensId,
                "region" to it.region, "picId" to it.picId, "dataType" to 1
            )
        }
    }

    // Deletes the items with these ids; an id that the device doesn't hold fails the whole batch.
    private fun batchDelete(p: JSONObject, timeline: Timeline): Map<String, Any?> {
        val list = timeline.of(p.getString("iotId"))
        val ids = p.getJSONArray("eventIds")?.map { (it as Number).toLong() } ?: emptyList()
        val gone = list.filter { it.eventId in ids && (p["lensId"] == null || p.getInteger("lensId") == it.lensId) }
        if (gone.size < ids.toSet().size) throw CloudError(404, "no such event")
        list.removeAll(gone)
        return mapOf("count" to gone.size)
    }

    // The begin time of the device's newest matching item, 0 when it has none.
    private fun desc(p: JSONObject, timeline: Timeline): Map<String, Any?> =
        mapOf("latestTime" to (timeline.of(p.getString("iotId")).filter { matches(it, p) }.maxOfOrNull { it.beginTime } ?: 0L))

    // URLs of the pictures of the device's events and messages among the ids asked for.
    private fun pictures(p: JSONObject): Map<String, Any?> {
        val iotId = p.getString("iotId")
        val held = (events.of(iotId) + messages.of(iotId)).map { it.picId }.toSet()
        val ids = p.getJSONArray("pictureIdList")?.map { it.toString() } ?: emptyList()
        return mapOf("pictureList" to ids.filter { it in held }.map {
            mapOf("pictureId" to it, "pictureUrl" to "http://${CloudStandIn.host}/picture/$it.jpg")
        })
    }

    // The last subscription, with status 1 while it runs and 0 after it ends; status 0 alone when
    // the device never had one.
    private fun currentService(p: JSONObject): Map<String, Any?> {
        val s = services[p.getString("iotId")]?.lastOrNull() ?: return mapOf("status" to 0)
        return mapOf(
            "status" to (if (s.endTime > System.currentTimeMillis()) 1 else 0), "commodityName" to s.commodityName,
            "recordType" to s.recordType, "lifecycle" to s.lifecycle, "months" to s.months,
            "startTime" to s.startTime, "endTime" to s.endTime
        )
    }

    // The subscriptions that overlap [startTime, endTime] (open-ended without endTime).
    private fun serviceHistory(p: JSONObject): Map<String, Any?> {
        val start = p.getLongValue("startTime")
        val end = p.getLong("endTime") ?: Long.MAX_VALUE
        return mapOf("commodityList" to (services[p.getString("iotId")] ?: emptyList()).filter { it.endTime >= start && it.startTime <= end }.map {
            mapOf(
                "commodityName" to it.commodityName, "recordType" to it.recordType, "lifecycle" to it.lifecycle,
                "months" to it.months, "startTime" to it.startTime, "endTime" to it.endTime
            )
        })
    }
}
