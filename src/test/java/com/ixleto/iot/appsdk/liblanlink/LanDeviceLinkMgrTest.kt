/*
 * Runs LanDeviceLinkMgr against LanStandInDevice: a search over every network interface, a
 * connection to the found gateway, its sub-device list, and a PanelDevice that calls services and
 * hears pushed messages over the link. Callbacks may be posted to the main looper, so waitFor
 * keeps idling it while polling a condition, and the search and result helpers collect what
 * listeners report into thread-safe lists. The @Before guard fails fast unless the process sees
 * exactly the expected interfaces, and @After closes the link and stops the device so tests do not
 * share state.
 */
package com.ixleto.iot.appsdk.liblanlink

import android.os.Looper
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.utils.DirectoryMgrUtils
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp
import com.ixleto.iot.appsdk.libthing.PanelDevice
import com.ixleto.iot.appsdk.libthing.callback.IPanelCallback
import com.ixleto.iot.appsdk.libthing.callback.IPanelEventCallback
import com.ixleto.iot.appsdk.libthing.callback.SubscribeEventTypeEnum
import com.ixleto.iot.appsdk.libthing.enums.ThingAbilityEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceNodeTypeEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus
import com.ixleto.iot.appsdk.libuserdevicemgr.model.LanDeviceInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.lan.LanStandInDevice
import java.net.NetworkInterface
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The LAN link against the LAN stand-in device. The search broadcasts on every interface, so this
 * runs only inside the namespace of stubs/lan/bin/java (its own surefire execution).
 */
@RunWith(RobolectricTestRunner::class)
class LanDeviceLinkMgrTest {
    /**
     * A gateway with two sub-devices; the Boolean in each triple is the online state that later
     * appears as ONLINE for s1 and OFFLINE for s2.
     */
    private val gateway = LanStandInDevice("pk-gw", "gw-01", subDevices = listOf(Triple("pk-s", "s1", true), Triple("pk-s", "s2", false)))

    @Before
    fun inNamespace() {
        val names = NetworkInterface.getNetworkInterfaces().toList().map { it.name }.toSet()
        // The set must equal these three names exactly, or the broadcast would reach other
        // networks and the test stops with the names it saw.
        assertTrue("run inside the LAN namespace (-Djvm=stubs/lan/bin/java), not on $names", names == setOf("lo", "lan0", "lan1"))
        DirectoryMgrUtils.init(RuntimeEnvironment.getApplication())
        // Shortens the search so it completes well within waitFor's 20 second limit.
        LanDeviceLinkMgr.searchTimeout = 1500
    }

    @After
    fun stop() {
        // Closes the link before stopping the device.
        LanDeviceLinkMgr.exitLanLink()
        gateway.stop()
    }

    /**
     * Idles the main looper between checks so posted callbacks can run; after 20 seconds the final
     * assert fails with "no answer".
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("no answer", done())
    }

    /** What a search reported: devices, errors, and whether it completed. */
    private fun search(): Triple<List<LanDeviceInfo>, List<IoTSDKError>, Boolean> {
        val found = CopyOnWriteArrayList<LanDeviceInfo>()
        val errors = CopyOnWriteArrayList<IoTSDKError>()
        // Set from the listener and read by waitFor, which only checks the flag again after each
        // idle and sleep.
        var completed = false
        LanDeviceLinkMgr.searchLanDevice(object : OnSearchResultListener {
            override fun onResult(result: LanDeviceInfo) { found += result }
            override fun onError(error: IoTSDKError) { errors += error }
            override fun onCompleted() { completed = true }
        })
        waitFor { completed }
        return Triple(found, errors, completed)
    }

    /**
     * Returns the first value or error that the listener reports; later reports are ignored.
     */
    private fun <T> result(block: (OnResultListener<T>) -> Unit): Any? {
        val out = CopyOnWriteArrayList<Any?>()
        block(object : OnResultListener<T> {
            override fun onResult(result: T) { out += result }
            override fun onError(error: IoTSDKError) { out += error }
        })
        waitFor { out.isNotEmpty() }
        return out[0]
    }

    @Test
    fun searchFindsTheGatewayWhoseLinkServesItsSubDevicesAndPanel() {
        gateway.start()
        // No errors are expected, and exactly one device, the gateway, answers.
        val (found, errors, _) = search()
        assertEquals(emptyList<IoTSDKError>(), errors)
        val info = found.single()
        assertEquals("gw-01", info.deviceName)
        assertEquals(DeviceNodeTypeEnum.GATEWAY.name, info.nodeType)
        assertEquals("10.77.0.1", info.lanSignalAddressInfo!!.ip)
        // The device's abilities arrive as Boolean entries in thingProperties.
        assertEquals(true, info.thingProperties["SDK_ABILITY_DATA_CHANNEL"])
        assertEquals(false, info.thingProperties["SDK_ABILITY_COMPRESS_DATA"])
        assertTrue(info.isLanDevice())

        val states = CopyOnWriteArrayList<Boolean>()
        LanDeviceLinkMgr.setOnDeviceConnectStateListener(object : OnResultListener<Boolean> {
            override fun onResult(result: Boolean) { states += result }
            override fun onError(error: IoTSDKError) {}
        })
        // Connection state arrives through the listener; true means the link is up.
        LanDeviceLinkMgr.connectDevice(info)
        waitFor { states.contains(true) }

        @Suppress("UNCHECKED_CAST")
        val subs = result<List<LanDeviceInfo>?> { LanDeviceLinkMgr.getSubDeviceList(info, it) } as List<LanDeviceInfo>
        assertEquals(listOf("s1" to DeviceStatus.ONLINE.status, "s2" to DeviceStatus.OFFLINE.status), subs.map { it.deviceName to it.status })
        assertEquals(DeviceNodeTypeEnum.GATEWAY, subs[0].parentNodeType)

        // the LAN panel calls the device over the link and hears its transparent messages
        val panel = PanelDevice(info)
        val inited = CopyOnWriteArrayList<Boolean>()
        // Init has to finish before abilities and properties are read, hence the wait on its
        // callback.
        panel.init(null, object : IPanelCallback { override fun onComplete(bSuc: Boolean, any: Any?) { inited += bSuc } })
        waitFor { inited.isNotEmpty() }
        assertTrue(panel.supportAbility(ThingAbilityEnum.RTC_P2P))
        assertEquals("1", panel.getPropertyValue("LensCount")?.value)
        // Changed on the device after init, so the value can only come from the GetProperties call
        // below.
        gateway.camera.properties["powerstate"] = 1
        val answer = CopyOnWriteArrayList<Any?>()
        panel.invokeService("GetProperties", mapOf("Identifiers" to listOf("powerstate")), object : IPanelCallback {
            override fun onComplete(bSuc: Boolean, any: Any?) { answer += any }
        })
        waitFor { answer.isNotEmpty() }
        // The answer is a SignallingRsp whose data carries only the requested identifiers.
        assertEquals("{\"powerstate\":1}", (answer[0] as SignallingRsp).data.toString())
        val notified = CopyOnWriteArrayList<SubscribeEventTypeEnum>()
        panel.subscribeEvent(object : IPanelEventCallback {
            override fun onNotify(iotId: String, eventType: SubscribeEventTypeEnum, data: Any?) { notified += eventType }
        })
        // A devTransMsg pushed by the device reaches the panel's subscriber as DEV_TRANS_MSG.
        gateway.camera.pushService("devTransMsg", mapOf("text" to "hello"))
        waitFor { notified.isNotEmpty() }
        assertEquals(SubscribeEventTypeEnum.DEV_TRANS_MSG, notified[0])

        // the device going away closes the link
        gateway.stop()
        // Stopping the device makes the state listener report false.
        waitFor { states.contains(false) }
    }

    @Test
    fun searchWithNothingAnsweringFailsThenCompletes() {
        // No device is started, so nothing answers the broadcast.
        val (found, errors, completed) = search()
        // each interface completes on its own, and the error comes once the last one has failed
        waitFor { errors.isNotEmpty() }
        assertTrue(found.isEmpty())
        // Exactly one error for the whole search, even though several interfaces were searched.
        assertEquals(1, errors.size)
        assertTrue(completed)
    }
}
