/*
 * Checks that IoTPlayPreConnectMgr asks the rule's camera to pre-connect only for a device
 * reported online. The offline case waits a fixed 300 ms and expects no request, so it only shows
 * nothing arrived within that time; the online case waits on the main looper for the first
 * recorded pre-connect id.
 */
package com.ixleto.iot.appsdk.libplayer

import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IoTPlayPreConnectMgrTest {
    @get:Rule
    val cam = PlayerTestCamera()

    @Test
    fun onlineDeviceIsPreConnectedAndAnOfflineOneIsNot() {
        IoTPlayPreConnectMgr.notifyDevicePreConnect(cam.device(DeviceStatus.OFFLINE.status))
        Thread.sleep(300)
        assertEquals(emptyList<String>(), cam.camera.preConnects)

        IoTPlayPreConnectMgr.notifyDevicePreConnect(cam.device())
        assertEquals("cam1_0_0", PlayerTestCamera.awaitOnMain { cam.camera.preConnects.firstOrNull() })
    }
}
