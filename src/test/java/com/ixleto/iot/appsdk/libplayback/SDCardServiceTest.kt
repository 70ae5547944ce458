/*
 * Exercises LanDeviceSDCardService queries for record files, record times, events and month days
 * against a StandInCamera reached over the LAN signaling link. setUp starts the camera, resets
 * LanLinkSignalingDeviceMgr, points it at the camera's port on localhost, connects and blocks
 * until onOpen fires, then seeds 40 records; tearDown removes the listener, releases the link and
 * stops the camera. Each test issues one query through PlaybackTestCloud.await and checks the
 * paging, ordering and fields of the answer. The release before init clears any link a previous
 * test left on the shared manager object.
 */
package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libcommon.utils.DirectoryMgrUtils
import com.ixleto.iot.appsdk.libplayback.model.EventQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.MonthQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.RecordFileQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.RecordQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.SDCardEventQueryReq
import com.ixleto.iot.appsdk.libplayback.model.SDCardRecordMonthQueryReq
import com.ixleto.iot.appsdk.libplayback.model.SDCardRecordQueryReq
import com.ixleto.iot.appsdk.libsignaling.hook.SignalingConnectionListener
import com.ixleto.iot.appsdk.libsignaling.model.SignalAddressInfo
import com.ixleto.iot.appsdk.libsignaling.signaling.LanLinkSignalingDeviceMgr
import java.util.Calendar
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.camera.StandInCamera

/** The SD-card index of the stand-in camera, over the LAN signaling link. */
@RunWith(RobolectricTestRunner::class)
class SDCardServiceTest {
    private lateinit var camera: StandInCamera
    /**
     * Opened by the listener's onOpen; setUp waits on it for up to 5 seconds before seeding
     * records.
     */
    private val opened = CountDownLatch(1)
    private val connection = object : SignalingConnectionListener {
        override fun onOpen(status: Int, message: String?) = opened.countDown()
        override fun onClose(code: Int, reason: String?, remote: Boolean) {}
    }
    private val minute = 60_000L
    // 10 March 2026, 08:00 on this machine's clock
    private val morning = Calendar.getInstance().apply { clear(); set(2026, Calendar.MARCH, 10, 8, 0) }.timeInMillis

    @Before
    fun setUp() {
        DirectoryMgrUtils.init(RuntimeEnvironment.getApplication())
        camera = StandInCamera("pk-sd", "cam-sd", "iot-cam-sd").start()
        LanLinkSignalingDeviceMgr.release()
        LanLinkSignalingDeviceMgr.signalAddressInfo =
            SignalAddressInfo("tcp", "127.0.0.1", camera.address().substringAfterLast(':').toInt())
        LanLinkSignalingDeviceMgr.init(appkey = "lan_device_app_key", mobileUniqueId = "phone-sd")
        LanLinkSignalingDeviceMgr.addConnectionMessageListener(connection)
        LanLinkSignalingDeviceMgr.connect("lan_device_app_key")
        assertTrue(opened.await(5, TimeUnit.SECONDS))
        // 40 two-minute records every ten minutes, alternating types 1 and 2
        repeat(40) { camera.addRecord(morning + it * 10 * minute, morning + it * 10 * minute + 2 * minute, 1 + it % 2) }
    }

    @After
    fun tearDown() {
        LanLinkSignalingDeviceMgr.removeConnectionMessageListener(connection)
        LanLinkSignalingDeviceMgr.release()
        camera.stop()
    }

    @Test
    fun recordFilesArePagedUntilTheRequestedCount() {
        // The 12-hour window covers all 40 records, since the last begins 390 minutes in, but the
        // final argument asks for 35.
        val req = SDCardRecordQueryReq("pk-sd", "cam-sd", morning, morning + 12 * 60 * minute, 35)
        val (rsp, _) = PlaybackTestCloud.await<RecordFileQueryRsp> { LanDeviceSDCardService.recordFileQuery(req, it) }
        // 30 from the first page and 5 from the next, latest first
        assertEquals(35, rsp!!.recordFileList.size)
        // Latest first, so the first file is record 39, named from its begin time.
        assertEquals("rec_${morning + 39 * 10 * minute}.mp4", rsp.recordFileList.first().filename)
        // The 35th file is record 5, because records 39 down to 5 make 35.
        assertEquals(morning + 5 * 10 * minute, rsp.recordFileList.last().beginTime)
        // The expected size is the record length in milliseconds times 64: 120,000 × 64 =
        // 7,680,000 for a two-minute record.
        assertEquals(2 * minute * 64, rsp.recordFileList.first().fileSize)
        // Records 0 to 4 remain unreturned, so another page is flagged.
        assertTrue(rsp.nextValid)
    }

    @Test
    fun recordTimesOfOneType() {
        // The one-hour window holds records 0 to 5; type 2 is on odd indices, so only records 1, 3
        // and 5, beginning at 10, 30 and 50 minutes, match.
        val req = SDCardRecordQueryReq("pk-sd", "cam-sd", morning, morning + 60 * minute).apply { recordType = 2 }
        val (rsp, _) = PlaybackTestCloud.await<RecordQueryRsp> { LanDeviceSDCardService.recordTimeQuery(req, it) }
        assertEquals(listOf(50, 30, 10).map { morning + it * minute }, rsp!!.recordFileList.map { it.beginTime })
        // No further page here, and nextEndTime is expected to equal the window's start.
        assertFalse(rsp.nextValid)
        assertEquals(morning, rsp.nextEndTime)
    }

    @Test
    fun eventTimesCarryTheirPictures() {
        val req = SDCardEventQueryReq("pk-sd", "cam-sd", morning, morning + 25 * minute)
        val (rsp, _) = PlaybackTestCloud.await<EventQueryRsp> { LanDeviceSDCardService.eventTimeQuery(req, it) }
        // Records 0, 1 and 2 fall within 25 minutes, each reported as an event whose id is its
        // begin time, latest first.
        assertEquals(listOf(20, 10, 0).map { morning + it * minute }, rsp!!.eventList.map { it.eventId })
        // The earliest event's picture id is built from its begin time.
        assertEquals("pic_$morning", rsp.eventList.last().picId)
        // Types follow the index parity: record 2 is type 1, record 1 type 2, record 0 type 1.
        assertEquals(listOf(1, 2, 1), rsp.eventList.map { it.eventType })
    }

    @Test
    fun monthRecordDaysAndAnEmptyMonth() {
        // A one-minute record five days after morning makes the month's day list hold morning's
        // day and that later day.
        camera.addRecord(morning + 5 * 24 * 60 * minute, morning + 5 * 24 * 60 * minute + minute, 1)
        val (march, _) = PlaybackTestCloud.await<MonthQueryRsp> {
            LanDeviceSDCardService.monthRecordQuery(SDCardRecordMonthQueryReq("pk-sd", "cam-sd", 2026, 3), it)
        }
        assertEquals(listOf("20260310", "20260315"), march!!.dayCntList!!.map { it.dateStr })
        val (april, error) = PlaybackTestCloud.await<MonthQueryRsp> {
            LanDeviceSDCardService.monthRecordQuery(SDCardRecordMonthQueryReq("pk-sd", "cam-sd", 2026, 4), it)
        }
        // A month without records answers with an empty day list and no error, not a failure.
        assertEquals(null, error)
        assertEquals(emptyList<Any>(), april!!.dayCntList)
    }
}
