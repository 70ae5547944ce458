/*
 * Checks CloudPlayback, SpecialCloudPlayback and MsgGateway against PlaybackCloud data for a
 * device whose region changes at noon. Records, events and messages are added per region, and the
 * queries are expected to merge regions newest first, stop asking older regions once the page is
 * full, and send deletes to the right region. A random iotId per test keeps each test's data
 * apart, and the special-platform test resets its static login and keys in finally.
 */
package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libplayback.model.BatchDeleteRsp
import com.ixleto.iot.appsdk.libplayback.model.DeviceDescRsp
import com.ixleto.iot.appsdk.libplayback.model.DeviceEventDescReq
import com.ixleto.iot.appsdk.libplayback.model.DeviceMsgDescReq
import com.ixleto.iot.appsdk.libplayback.model.EventQueryReq
import com.ixleto.iot.appsdk.libplayback.model.EventQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.GetPictureReq
import com.ixleto.iot.appsdk.libplayback.model.GetPictureRsp
import com.ixleto.iot.appsdk.libplayback.model.MonthQueryReq
import com.ixleto.iot.appsdk.libplayback.model.MonthQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.RecordDeleteReq
import com.ixleto.iot.appsdk.libplayback.model.RecordQueryReq
import com.ixleto.iot.appsdk.libplayback.model.RecordQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.TimelineEventInfo
import com.ixleto.iot.appsdk.libplayback.model.VodUrlGetReq
import com.ixleto.iot.appsdk.libplayback.model.VodUrlRsp
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libsdkcfg.SdkRun
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.cloud.CloudStandIn
import standin.cloud.PlaybackCloud
import standin.cloud.SignalingRoutes

/**
 * Cloud recordings, events and the message centre of a device that moved from region "local" to
 * region "east" at noon two days ago, through CloudPlayback and the cloud stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class CloudPlaybackTest {
    private val minute = 60_000L
    private val day = 24 * 60 * minute
    /**
     * Integer division floors to a UTC day boundary, so dayStart is UTC midnight two days before
     * today.
     */
    private val dayStart = (System.currentTimeMillis() / day - 2) * day
    /**
     * noon is 12:00 UTC on that day, the moment the device changes region.
     */
    private val noon = dayStart + 12 * 60 * minute
    private val iotId = "cam-" + UUID.randomUUID()

    @Before
    fun setUp() {
        PlaybackTestCloud.login()
        // Adds "east" only once, since the region list outlives a single test.
        if ("east" !in SignalingRoutes.regions) SignalingRoutes.regions.add("east")
        // The device is in "local" from time 0 and in "east" from noon on.
        SignalingRoutes.moveDevice(iotId, "local", 0)
        SignalingRoutes.moveDevice(iotId, "east", noon)
    }

    /**
     * Matches the routing set up above, so each added event lands in the region it would be
     * queried from.
     */
    private fun region(time: Long) = if (time < noon) "local" else "east"

    /**
     * All record queries use the whole iotId and the given page size; begin and end are inclusive
     * millisecond times.
     */
    private fun recordsOf(begin: Long, end: Long, pageSize: Int) =
        PlaybackTestCloud.await<RecordQueryRsp> { CloudPlayback.recordQuery(RecordQueryReq(iotId, begin, end, pageSize), it) }

    @Test
    fun recordsArePagedAcrossRegionsUntilTheRequestedCount() {
        // 150 records in the morning, 3 in the afternoon
        repeat(150) { PlaybackCloud.addRecord(iotId, dayStart + it * 4 * minute, dayStart + it * 4 * minute + minute, "local") }
        // Morning records begin every 4 minutes from dayStart, the last at 596 minutes; afternoon
        // ones begin 60, 120 and 180 minutes after noon.
        repeat(3) { PlaybackCloud.addRecord(iotId, noon + (it + 1) * 60 * minute, noon + (it + 1) * 60 * minute + minute, "east") }

        // Page size 120 takes the 3 east records and 117 morning records, newest first.
        val (all, _) = recordsOf(dayStart, dayStart + day - 1, 120)
        // the newest region first, then the morning over two requests of 100 and 17
        assertEquals(120, all!!.recordFileList.size)
        assertEquals(noon + 180 * minute, all.recordFileList.first().beginTime)
        // Index 3 is the newest morning record, record 149 at 596 minutes.
        assertEquals(dayStart + 149 * 4 * minute, all.recordFileList[3].beginTime)
        // 117 morning records run from record 149 down to record 33.
        assertEquals(dayStart + 33 * 4 * minute, all.recordFileList.last().beginTime)
        // Records 0 to 32 remain, so another page is available.
        assertTrue(all.nextValid)

        // met in the first region: the morning's region is not asked
        val hits = CloudStandIn.hits.get()
        val (two, _) = recordsOf(dayStart, dayStart + day - 1, 2)
        // East's three records already fill a page of two, newest first.
        assertEquals(listOf(noon + 180 * minute, noon + 120 * minute), two!!.recordFileList.map { it.beginTime })
        // Only one request reaches the cloud, so the morning region was never queried.
        assertEquals(1, CloudStandIn.hits.get() - hits)
    }

    @Test
    fun recordDeleteAndPlayUrls() {
        // Four records begin 5, 15, 25 and 35 minutes after noon, each lasting 3 minutes.
        repeat(4) { PlaybackCloud.addRecord(iotId, noon + (it * 10 + 5) * minute, noon + (it * 10 + 8) * minute, "east") }
        val (deleted, _) = PlaybackTestCloud.await<Any> {
            CloudPlayback.recordDelete(RecordDeleteReq(iotId, noon, noon + 20 * minute), it)
        }
        // The window noon to noon+20 min covers the records at 5 and 15 minutes, so two are
        // deleted.
        assertEquals(2, (deleted as BatchDeleteRsp).count)
        assertEquals(listOf(noon + 35 * minute, noon + 25 * minute), recordsOf(noon, noon + 60 * minute, 10).first!!.recordFileList.map { it.beginTime })

        val (url, _) = PlaybackTestCloud.await<VodUrlRsp> { CloudPlayback.getVodPlayUrl(VodUrlGetReq(iotId, noon + 25 * minute, noon + 30 * minute), it) }
        // The play URL path holds the iotId and the requested begin and end times.
        assertTrue(url!!.vodUrl.endsWith("/vod/record/${iotId}_${noon + 25 * minute}_${noon + 30 * minute}.m3u8"))
        // The record at noon+5 min was deleted, so no URL is returned and the error code is -1.
        val (none, error) = PlaybackTestCloud.await<VodUrlRsp> { CloudPlayback.getVodPlayUrl(VodUrlGetReq(iotId, noon + 5 * minute, noon + 10 * minute), it) }
        assertNull(none)
        assertEquals(-1, error!!.code)
    }

    @Test
    fun specialPlatformUsesItsOwnGatewayKeyAndToken() {
        // Switches to the special platform before the special token is stored.
        SdkRun.specialPlatform()
        // The token is issued for a separate account under the special app key.
        IoTUserInfoCenter.setSpecialLoginToken(CloudStandIn.store.issueTokens(CloudStandIn.store.addAccount("partner").userId, "special-key")["accessToken"] as String)
        // the common platform's session is gone: only the special token can answer
        IoTUserInfoCenter.setUserInfo("expired", 1, 0, "none")
        try {
            // The region routing from setUp applies to the special platform too.
            PlaybackCloud.addRecord(iotId, noon + 30 * minute, noon + 40 * minute, "east")
            val (records, _) = PlaybackTestCloud.await<RecordQueryRsp> { SpecialCloudPlayback.recordQuery(RecordQueryReq(iotId, noon, noon + 60 * minute), it) }
            assertEquals(listOf(noon + 30 * minute), records!!.recordFileList.map { it.beginTime })
            val (url, _) = PlaybackTestCloud.await<VodUrlRsp> { SpecialCloudPlayback.getVodPlayUrl(VodUrlGetReq(iotId, noon + 30 * minute, noon + 40 * minute), it) }
            assertTrue(url!!.vodUrl.contains("/vod/record/"))
        } finally {
            // Clears the special login and keys even when an assert fails, so later tests run on
            // the common platform.
            IoTUserInfoCenter.clearSpecialUserInfo(true)
            IoTCfgCenter.specialAppKey = null
            IoTCfgCenter.specialAppSecret = null
        }
    }

    @Test
    fun monthRecordsSumTheRegionsDaysAndAnEmptyMonthHasNone() {
        PlaybackCloud.addRecord(iotId, dayStart + 60 * minute, dayStart + 61 * minute, "local")
        PlaybackCloud.addRecord(iotId, noon + 60 * minute, noon + 61 * minute, "east")
        // Two records fall on dayStart's day, one from each region, and one on the next day, so
        // the day counts are 2 and 1.
        PlaybackCloud.addRecord(iotId, noon + day, noon + day + minute, "east")
        val (month, _) = PlaybackTestCloud.await<MonthQueryRsp> {
            // Month range from 20 days earlier to the end of the next day, with days counted in
            // UTC.
            CloudPlayback.monthRecordQuery(MonthQueryReq(iotId, dayStart - 20 * day, dayStart + 2 * day - 1, "UTC"), it)
        }
        // Sorting by dateStr puts dayStart's day first, whatever order the regions answered in.
        assertEquals(listOf(2, 1), month!!.dayCntList!!.sortedBy { it.dateStr }.map { it.count })

        val (empty, error) = PlaybackTestCloud.await<MonthQueryRsp> {
            CloudPlayback.monthRecordQuery(MonthQueryReq(iotId, dayStart - 60 * day, dayStart - 30 * day, "UTC"), it)
        }
        assertNull(error)
        // A month with no records is answered with an empty list, not with an error.
        assertEquals(emptyList<Any>(), empty!!.dayCntList)
    }

    /**
     * Lists the events of dayStart's day with up to pageSize items.
     */
    private fun events(pageSize: Int = 100) = PlaybackTestCloud.await<EventQueryRsp> {
        CloudPlayback.eventQuery(EventQueryReq(iotId, dayStart, dayStart + day - 1, pageSize), it)
    }.first!!.eventList

    @Test
    fun eventsListDeleteAndUnknownIds() {
        // Two events in the morning region and one in the afternoon region.
        val times = listOf(dayStart + 30 * minute, noon - minute, noon + 30 * minute)
        times.forEach { PlaybackCloud.addEvent(iotId, it, it + minute, 1, region(it)) }
        val listed = events()
        // Events come back newest first.
        assertEquals(times.reversed(), listed.map { it.beginTime })

        // one request per region: the newest and the oldest event
        val (deleted, _) = PlaybackTestCloud.await<Any> { CloudPlayback.eventBatchDelete(iotId, listOf(listed[0], listed[2]), it) }
        assertNotNull(deleted)
        // Deleting the newest and the oldest leaves only the event at noon minus one minute.
        assertEquals(listOf(noon - minute), events().map { it.beginTime })

        // An id the cloud does not hold makes the delete fail and changes nothing.
        val unknown = TimelineEventInfo(noon - minute, noon, 1).apply { eventId = 999_999; region = "local" }
        val (_, error) = PlaybackTestCloud.await<Any> { CloudPlayback.eventBatchDelete(iotId, listOf(unknown), it) }
        assertNotNull(error)
        assertEquals(1, events().size)

        val (month, _) = PlaybackTestCloud.await<MonthQueryRsp> {
            CloudPlayback.monthEventQuery(MonthQueryReq(iotId, dayStart - day, dayStart + 2 * day - 1, "UTC"), it)
        }
        // The month count reflects the two deletes above: one event left.
        assertEquals(1, month!!.eventCntList!!.single().count)
    }

    @Test
    fun eventPlayUrlDescriptionAndPictures() {
        val event = PlaybackCloud.addEvent(iotId, noon + 5 * minute, noon + 6 * minute, 2, "east")
        // A type 3 event in the morning region; the description query below filters on that type.
        PlaybackCloud.addEvent(iotId, dayStart + 5 * minute, dayStart + 6 * minute, 3, "local")

        val (url, _) = PlaybackTestCloud.await<VodUrlRsp> { CloudPlayback.getEventPlayUrl(VodUrlGetReq(iotId, event.beginTime, event.endTime), it) }
        assertTrue(url!!.vodUrl.contains("/vod/event/"))

        val (desc, _) = PlaybackTestCloud.await<DeviceDescRsp> { CloudPlayback.getDeviceEventDesc(DeviceEventDescReq(iotId, eventType = 3), it) }
        // latestTime is the morning type 3 event's begin, not the newer type 2 event.
        assertEquals(dayStart + 5 * minute, desc!!.latestTime)

        // One picture id is added that the cloud does not hold.
        val pictureIds = events().map { it.picId!! } + "east/not-held"
        val (pictures, _) = PlaybackTestCloud.await<GetPictureRsp> { MsgGateway.getPictureById(GetPictureReq(iotId, pictureIds, null), it) }
        // Only the held pictures come back; the unknown id is left out rather than failing the
        // call.
        assertEquals(pictureIds.dropLast(1).toSet(), pictures!!.pictureList.map { it.pictureId }.toSet())
    }

    @Test
    fun messageCentreListMonthDescriptionAndDelete() {
        val other = "cam-" + UUID.randomUUID()
        // These go to the messages timeline, not the events one; the third belongs to another
        // device.
        val early = PlaybackCloud.addEvent(iotId, dayStart + 10 * minute, dayStart + 11 * minute, 1, "local", timeline = PlaybackCloud.messages)
        PlaybackCloud.addEvent(iotId, noon + 10 * minute, noon + 11 * minute, 1, "east", "doorbell", timeline = PlaybackCloud.messages)
        PlaybackCloud.addEvent(other, noon + 20 * minute, noon + 21 * minute, 1, "local", timeline = PlaybackCloud.messages)

        // Filtering by the "doorbell" identifier keeps only the afternoon message.
        val req = EventQueryReq(iotId, dayStart, dayStart + day - 1, 10).apply { identifiers = listOf("doorbell") }
        val (doorbell, _) = PlaybackTestCloud.await<EventQueryRsp> { CloudPlayback.msgCenterEventQuery(req, it) }
        assertEquals(listOf(noon + 10 * minute), doorbell!!.eventList.map { it.beginTime })

        val (month, _) = PlaybackTestCloud.await<MonthQueryRsp> {
            CloudPlayback.msgEventMonthQuery(MonthQueryReq(iotId, dayStart - day, dayStart + 2 * day - 1, "UTC"), it)
        }
        // Only this device's two messages count; the other device's message is excluded.
        assertEquals(2, month!!.eventCntList!!.single().count)

        // several devices at once: the newest of their messages
        val both = DeviceMsgDescReq(iotId).apply { iotIdList = listOf(iotId, other) }
        val (desc, _) = PlaybackTestCloud.await<DeviceDescRsp> { CloudPlayback.getDeviceMsgDesc(both, it) }
        // Across both devices the newest message is the other device's, at noon+20 min.
        assertEquals(noon + 20 * minute, desc!!.latestTime)

        val listed = PlaybackTestCloud.await<EventQueryRsp> {
            CloudPlayback.msgCenterEventQuery(EventQueryReq(iotId, dayStart, dayStart + day - 1, 10), it)
        }.first!!.eventList
        // Deletes just the early message from the listed ones, so one stays in the timeline.
        val (deleted, _) = PlaybackTestCloud.await<Any> { CloudPlayback.msgBatchDelete(iotId, listed.filter { it.eventId == early.eventId }, it) }
        assertEquals(1, (deleted as BatchDeleteRsp).count)
        assertEquals(1, PlaybackCloud.messages.of(iotId).size)
    }
}
