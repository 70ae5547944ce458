/*
 * Drives the LAN link end to end under Robolectric: it checks the network interfaces, starts a
 * gateway with two sub-devices, searches, connects, lists the sub-devices, calls GetProperties
 * through PanelDevice, then disconnects and shuts down. Each SDK step reports through a listener
 * that sets a local variable. waitFor spins the main looper until that variable changes, so the
 * steps run strictly one after another. runInNamespace runs the same test in a separate JVM and
 * keeps only the lines worth showing.
 */
package com.ixleto.iot.appsdk.liblanlink

import android.os.Looper
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.utils.DirectoryMgrUtils
import com.ixleto.iot.appsdk.libthing.PanelDevice
import com.ixleto.iot.appsdk.libthing.callback.IPanelCallback
import com.ixleto.iot.appsdk.libuserdevicemgr.model.LanDeviceInfo
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.lan.LanStandInDevice
import java.io.File
import java.net.NetworkInterface

/**
 * The LAN link as an app calls it: search, connect, a gateway's sub-devices and a call over the
 * link, against the LAN stand-in device. The search broadcasts on every interface, so this runs
 * only in a JVM inside the namespace of stubs/lan/bin/java: SdkExample starts it there
 * ([runInNamespace]).
 */
@RunWith(RobolectricTestRunner::class)
class LanLinkExample {
    companion object {
        /** Runs this example in a JVM inside the LAN namespace; returns what it printed. */
        fun runInNamespace(): String {
            // The launcher path is relative, so it resolves against the working directory of the
            // calling JVM.
            val java = File("stubs/lan/bin/java").absolutePath
            // Passes both properties on to the child JVM, as empty values when they are unset
            // here.
            val props = listOf("robolectric.usePreinstrumentedJars", "java.library.path").map { "-D$it=${System.getProperty(it) ?: ""}" }
            // The child reuses this JVM's classpath and runs this class through JUnitCore; stderr
            // is merged into stdout so exceptions appear in the returned text.
            val process = ProcessBuilder(listOf(java, "-cp", System.getProperty("java.class.path")) + props +
                listOf("org.junit.runner.JUnitCore", LanLinkExample::class.java.name)).redirectErrorStream(true).start()
            // All output is read before waitFor, so the child cannot stall on a full pipe.
            val out = process.inputStream.bufferedReader().readText()
            process.waitFor()
            // JUnitCore's progress dot starts the first printed line
            return out.lines().map { it.removePrefix(".") }.filter { it.startsWith("  ") || it.startsWith("OK") || it.startsWith("FAIL") || it.startsWith("1) ") || it.contains("Exception") }
                .joinToString("\n")
        }
    }

    /**
     * Polls done every 10 ms for at most 20 s, idling the Robolectric main looper each time so
     * callbacks posted there run. On timeout it returns without error, and the next step sees the
     * unset value.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun run() {
        // The set must be exactly lo, lan0 and lan1; any other set stops the test here with the
        // names it found.
        val names = NetworkInterface.getNetworkInterfaces().toList().map { it.name }.toSet()
        check(names == setOf("lo", "lan0", "lan1")) { "not inside the LAN namespace: $names" }
        DirectoryMgrUtils.init(RuntimeEnvironment.getApplication())
        val gateway = LanStandInDevice("pk-gw", "hub-01", subDevices = listOf(Triple("pk-cam", "porch", true), Triple("pk-cam", "garage", false))).start()
        // Gives the camera a powerstate value that the GetProperties call reads back later.
        gateway.camera.properties["powerstate"] = 1

        var found: LanDeviceInfo? = null
        var completed = false
        // Only the last device reported is kept; if none arrives before completion, found!! below
        // throws.
        LanDeviceLinkMgr.searchLanDevice(object : OnSearchResultListener {
            override fun onResult(result: LanDeviceInfo) { found = result }
            override fun onError(error: IoTSDKError) { println("  search error: $error") }
            override fun onCompleted() { completed = true }
        })
        waitFor { completed }
        val device = found!!
        println("  found ${device.productKey}/${device.deviceName} (${device.nodeType}) at ${device.lanSignalAddressInfo}," +
            " P2P ${device.isSupportP2P()}, lenses ${device.lensCount}")

        var connected: Boolean? = null
        // The listener is set before connectDevice, so the state change cannot arrive before
        // anyone listens.
        LanDeviceLinkMgr.setOnDeviceConnectStateListener(object : OnResultListener<Boolean> {
            override fun onResult(result: Boolean) { connected = result }
            override fun onError(error: IoTSDKError) { println("  connect error: $error") }
        })
        LanDeviceLinkMgr.connectDevice(device)
        waitFor { connected != null }
        println("  connected: $connected")

        // Holds either the formatted names or the error, so the wait ends on either outcome.
        var subs: Any? = null
        LanDeviceLinkMgr.getSubDeviceList(device, object : OnResultListener<List<LanDeviceInfo>?> {
            override fun onResult(result: List<LanDeviceInfo>?) { subs = result?.map { "${it.deviceName} (status ${it.status})" } }
            override fun onError(error: IoTSDKError) { subs = error }
        })
        waitFor { subs != null }
        println("  sub-devices: $subs")

        var answer: Any? = null
        PanelDevice(device).invokeService("GetProperties", mapOf("Identifiers" to listOf("powerstate")), object : IPanelCallback {
            override fun onComplete(bSuc: Boolean, any: Any?) { answer = any }
        })
        waitFor { answer != null }
        println("  GetProperties over the LAN link: $answer")
        LanDeviceLinkMgr.disConnectDevice()
        // Waits until the device side has no sessions left, so the disconnect is seen to reach the
        // device.
        waitFor { gateway.camera.sessionCount() == 0 }
        println("  disconnected: connections at the device ${gateway.camera.sessionCount()}")
        LanDeviceLinkMgr.exitLanLink()
        gateway.stop()
    }
}
