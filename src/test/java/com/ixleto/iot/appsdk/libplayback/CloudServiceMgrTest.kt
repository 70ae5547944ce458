/*
 * Checks that a device's paid subscriptions, seeded into PlaybackCloud.services, come back through
 * two SDK paths: DeviceCurrentServiceCacheMgr.request for the current subscription and
 * CloudServiceMgr.deviceServiceHistory for the history. setUp logs in through PlaybackTestCloud
 * before each test, so both requests carry a user's tokens. The callback-style history call is
 * bridged into a coroutine with suspendCoroutine and run under runBlocking on Dispatchers.IO, so
 * the test thread blocks until the callback resumes it.
 */
package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libplayback.model.DeviceCurrentServiceRsp
import com.ixleto.iot.appsdk.libplayback.model.DeviceServiceHistoryReq
import com.ixleto.iot.appsdk.libplayback.model.DeviceServiceHistoryRsp
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.cloud.PlaybackCloud

@RunWith(RobolectricTestRunner::class)
class CloudServiceMgrTest {
    /**
     * Milliseconds in one day, used to place subscription windows relative to now.
     */
    private val day = 24 * 3600 * 1000L

    @Before
    fun setUp() = PlaybackTestCloud.login()

    @Test
    fun currentServiceAndHistoryComeFromTheDeviceSubscriptions() {
        val now = System.currentTimeMillis()
        // the subscriptions are set paid here, in the test alone; the stand-in holds none by default
        PlaybackCloud.services["svc-dev"] = CopyOnWriteArrayList(listOf(
            PlaybackCloud.Service("7-day loop", 1, 7, 1, now - 60 * day, now - 30 * day),
            PlaybackCloud.Service("30-day loop", 1, 30, 1, now - 30 * day, now + day)
        ))

        // the cache that the player view reads: the current subscription, fetched once per device
        val current = runBlocking(Dispatchers.IO) { DeviceCurrentServiceCacheMgr.request(mapOf("iotId" to "svc-dev")) }
        // The first service ran from 60 to 30 days ago and the second runs from 30 days ago to one
        // day ahead, so only the second covers now and is expected as the current one.
        val rsp = current?.data as DeviceCurrentServiceRsp
        assertEquals(1, rsp.status)
        assertEquals("30-day loop", rsp.commodityName)

        val history = runBlocking(Dispatchers.IO) {
            suspendCoroutine { cont ->
                CloudServiceMgr.deviceServiceHistory(DeviceServiceHistoryReq("svc-dev", now - 45 * day), object : IoTCallback {
                    override fun onResponse(request: IoTRequest, response: IoTResponse) = cont.resume(response.data)
                    // A failure resumes with the error object itself, so the cast to
                    // DeviceServiceHistoryRsp below throws instead of the test waiting forever.
                    override fun onFailure(request: IoTRequest?, exception: IoTSDKError) = cont.resume(exception)
                })
            }
        } as DeviceServiceHistoryRsp
        // The query starts 45 days back, inside the first service's window, and both services are
        // expected in the order they were added.
        assertEquals(listOf("7-day loop", "30-day loop"), history.commodityList.map { it.commodityName })
    }
}
