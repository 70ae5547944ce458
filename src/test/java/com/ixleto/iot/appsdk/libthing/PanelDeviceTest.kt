package com.ixleto.iot.appsdk.libthing

import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.utils.DirectoryMgrUtils
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp
import com.ixleto.iot.appsdk.libsignaling.session.IoTSignalingSessionMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr
import com.ixleto.iot.appsdk.libthing.callback.IPanelCallback
import com.ixleto.iot.appsdk.libthing.callback.IPanelEventCallback
import com.ixleto.iot.appsdk.libthing.callback.SubscribeEventTypeEnum
import com.ixleto.iot.appsdk.libthing.enums.ThingAbilityEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.DeviceCloudTest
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
import standin.cloud.ThingRoutes
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch

/** Panels of a cloud device, over the cloud stand-in and the signaling session to its stand-in camera. */
@RunWith(RobolectricTestRunner::class)
class PanelDeviceTest : DeviceCloudTest() {
    private lateinit var camera: StandInCamera
    private lateinit var iotId: String

    companion object {
        private var first = true
    }

    @Before
    fun startCamera() {
        // The signaling address of a region is cached for 5 s: a camera of an earlier test class
        // must drop out of it before the session connects to this one.
        if (first) Thread.sleep(5100).also { first = false }
        val app = RuntimeEnvironment.getApplication()
        DirectoryMgrUtils.init(app)
        IoTSignalingSessionMgr.init(app)
        val cam = device(newUser("alice").first)
        iotId = cam.iotId
        camera = StandInCamera(cam.productKey, cam.deviceName, cam.iotId).start()
        camera.properties.putAll(mapOf("powerstate" to 1, "LensCount" to 2, "BatteryPercentage" to 80, "deviceSdkAbility" to "[1,4]"))
        // what the device list records for each device; a region of its own, so that no address
        // of an earlier camera is still cached for it
        SignalingDeviceMgr.saveDstUserIdRegion(cam.productKey + cam.deviceName, "region-$iotId", iotId)
    }

    @After
    fun stop() {
        IoTUserInfoCenter.clearUserInfo(true)
        IoTSignalingSessionMgr.uninit()
        camera.stop()
        // the logout clears the token 200 ms later: the next test's login must come after that
        waitFor { IoTUserInfoCenter.token.isEmpty() }
    }

    private fun panel(block: (IPanelCallback) -> Unit): Pair<Boolean, Any?> {
        val latch = CountDownLatch(1)
        var result: Pair<Boolean, Any?> = false to null
        block(object : IPanelCallback {
            override fun onComplete(bSuc: Boolean, any: Any?) {
                result = bSuc to any
                latch.countDown()
            }
        })
        await(latch)
        return result
    }

    private fun initPanel() = PanelDevice(iotId, camera.productKey, camera.deviceName).also {
        val (ok, data) = panel { cb -> it.init(RuntimeEnvironment.getApplication(), cb) }
        assertTrue(data.toString(), ok)
        // the panel registered the device's topic over its signaling channel, which now hears the camera
        waitFor { camera.topics.contains(iotId) }
    }

    @Test
    fun panelReadsSetsInvokesAndHearsTheCamera() {
        val device = initPanel()
        assertEquals("1", device.getPropertyValue("powerstate")!!.value)
        assertEquals("%", device.getPropertyValueUnit("BatteryPercentage")!!.unit)
        assertTrue(device.supportAbility(ThingAbilityEnum.DATA_CHANNEL))
        assertFalse(device.supportAbility(ThingAbilityEnum.COMPRESS_DATA))
        assertTrue(device.supportService("PtzGotoPreset"))

        val events = CopyOnWriteArrayList<SubscribeEventTypeEnum>()
        device.subscribeEvent(object : IPanelEventCallback {
            override fun onNotify(iotId: String, eventType: SubscribeEventTypeEnum, data: Any?) { events.add(eventType) }
        })
        // the set completes when the camera reports the change
        assertTrue(panel { device.setProperties(mapOf("powerstate" to 0), it) }.first)
        assertEquals(0, camera.properties["powerstate"])
        assertEquals("0", device.getPropertyValue("powerstate")!!.value)

        val rsp = panel { device.invokeService("GetProperties", mapOf("Identifiers" to listOf("BatteryPercentage")), it) }.second as SignallingRsp
        assertEquals("{\"BatteryPercentage\":80}", rsp.data.toString())

        ThingRoutes.reportEvent(camera, "MotionAlarm", "alert")
        val last = panel { device.getLastEvent(it) }.second as List<*>
        assertEquals(1, last.size)
        assertEquals(true, panel { device.getStatus(it) }.second.toString().contains("\"status\":1"))
        waitFor { events.size == 2 }
        assertEquals(listOf(SubscribeEventTypeEnum.DEVICE_THING_PROPERTIES_CHANGE, SubscribeEventTypeEnum.DEVICE_THING_EVENTS_NOTIFY), events.toList())

        // the server's unbind notice reaches the callbacks and invalidates the panel
        camera.push(SignalingCmdDef.THING_DELETE_NOTIFY.method, mapOf("iotId" to iotId))
        waitFor { device.isInvalidated && events.size == 3 }
        assertEquals(SubscribeEventTypeEnum.DEVICE_UNBIND, events[2])
    }

    @Test
    fun setsOfUnknownPropertiesFailAndUnansweredSetsTimeOut() {
        val device = initPanel()
        assertFalse(device.supportProperty("Brightness"))
        val unknown = panel { device.setProperties(mapOf("Brightness" to 3), it) }
        assertEquals(ThingRoutes.PROPERTY_NOT_FOUND, (unknown.second as IoTSDKError).code)

        camera.silent = true
        device.setPropertiesTimeout(1000)
        val start = System.currentTimeMillis()
        val timedOut = panel { device.setProperties(mapOf("powerstate" to 0), it) }
        assertEquals(ErrorCode.THING_MODEL_SET_PROPERTIES_TIMEOUT.code, (timedOut.second as IoTSDKError).code)
        assertTrue(System.currentTimeMillis() - start >= 5000)
    }

    @Test
    fun thingExtrasAreComputedAndSharedPanelsDroppedOnLogout() {
        val extra = result<Map<String, Any>> { PanelDevice.getThingExtra(iotId, it) }.first!!
        assertEquals(2, extra["LensCount"])
        assertEquals(true, extra["SDK_ABILITY_RTC_P2P"])
        assertEquals(false, extra["SDK_ABILITY_COMPRESS_DATA"])

        val device = initPanel()
        // a second panel of the device shares the first one's delegate until logout drops it
        assertFalse(PanelDevice(iotId, null).isInvalidated)
        IoTUserInfoCenter.clearUserInfo(true)
        assertTrue(device.isInvalidated)
        assertFalse(PanelDevice(iotId, null).isInvalidated)
    }
}
