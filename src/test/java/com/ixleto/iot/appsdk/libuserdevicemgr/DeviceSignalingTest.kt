/*
 * Runs device calls over the LAN signaling path. Before each test a StandInCamera is started and
 * LanLinkSignalingDeviceMgr is pointed straight at its TCP port, then connected and awaited
 * through onOpen. After each test the listener is removed, the manager released and the camera
 * stopped. One test checks that a live thumbnail is taken from the camera, saved in shared
 * preferences and then returned from the cache. The other checks that repeating a pre-connect adds
 * nothing and that an offline device is not pre-connected.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libcommon.utils.DirectoryMgrUtils
import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil
import com.ixleto.iot.appsdk.libsignaling.hook.SignalingConnectionListener
import com.ixleto.iot.appsdk.libsignaling.model.SignalAddressInfo
import com.ixleto.iot.appsdk.libsignaling.signaling.LanLinkSignalingDeviceMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus
import com.ixleto.iot.appsdk.libuserdevicemgr.model.LanDeviceInfo
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ThumbnailInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.camera.StandInCamera
import java.util.concurrent.CountDownLatch

/** Device calls that travel over a signaling channel, here the direct one to the stand-in camera. */
@RunWith(RobolectricTestRunner::class)
class DeviceSignalingTest : DeviceCloudTest() {
    private lateinit var camera: StandInCamera
    private lateinit var device: LanDeviceInfo
    /**
     * Counted down by onOpen; connect() blocks on it, so no test starts before the channel is up.
     */
    private val opened = CountDownLatch(1)
    private val connection = object : SignalingConnectionListener {
        override fun onOpen(status: Int, message: String?) = opened.countDown()
        override fun onClose(code: Int, reason: String?, remote: Boolean) {}
    }

    @Before
    fun connect() {
        DirectoryMgrUtils.init(RuntimeEnvironment.getApplication())
        val name = "cam${store.nextId()}"
        camera = StandInCamera("pk", name, "pk$name").start()
        val address = SignalAddressInfo("tcp", "127.0.0.1", camera.address().substringAfterLast(':').toInt())
        device = LanDeviceInfo("pk", name, address)
        // Releasing first clears whatever an earlier test left in this manager, so the address set
        // next is the one used.
        LanLinkSignalingDeviceMgr.release()
        LanLinkSignalingDeviceMgr.signalAddressInfo = address
        LanLinkSignalingDeviceMgr.init(appkey = "lan_device_app_key", mobileUniqueId = "phone-1")
        LanLinkSignalingDeviceMgr.addConnectionMessageListener(connection)
        // connect returns before the channel is open, and only onOpen signals that it is ready.
        LanLinkSignalingDeviceMgr.connect("lan_device_app_key")
        await(opened)
    }

    @After
    fun disconnect() {
        LanLinkSignalingDeviceMgr.removeConnectionMessageListener(connection)
        LanLinkSignalingDeviceMgr.release()
        camera.stop()
    }

    @Test
    fun liveThumbnailIsTakenOnceAndThenServedFromTheCache() {
        val first = result<ThumbnailInfo> { DeviceThumbnailMgr.getLiveThumbnail(device, it) }.first!!
        assertEquals(device.iotId, first.iotId)
        assertTrue(first.downloadUrl.startsWith("http://127.0.0.1/pic/${camera.iotId}/"))
        // The cached entry is stored under SP_KEY_LIVE_THUMBNAIL_ plus the iotId and contains the
        // URL.
        assertTrue(SharedPreferenceUtil.getString("SP_KEY_LIVE_THUMBNAIL_${device.iotId}").contains(first.downloadUrl))

        // assertSame means the second call returns the very same object, not an equal copy, so it
        // came from the cache.
        assertSame(first, result<ThumbnailInfo> { DeviceThumbnailMgr.getLiveThumbnail(device, it) }.first)
    }

    @Test
    fun preConnectReachesAnOnlineDeviceOnceInItsWindow() {
        // The camera records this call as the device name followed by _0_1, the two arguments in
        // order.
        DevicePreConnectMgr.preConnect(device, 0, 1)
        waitFor { camera.preConnects.isNotEmpty() }
        // Repeating the same call after the camera has recorded it adds nothing, so the list keeps
        // one entry.
        DevicePreConnectMgr.preConnect(device, 0, 1)
        // a device that is not online is not pre-connected, on a lens with no window yet either
        device.status = DeviceStatus.OFFLINE.status
        DevicePreConnectMgr.preConnect(device, 1, 1)
        // A skipped call produces no event to wait for, so the test sleeps 300 ms to let any
        // pre-connect that was sent anyway arrive before the list is checked.
        Thread.sleep(300)
        assertEquals(listOf("${device.deviceName}_0_1"), camera.preConnects)
    }
}
