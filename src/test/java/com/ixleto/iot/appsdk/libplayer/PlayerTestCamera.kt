/*
 * Provides a JUnit rule that, before each test, starts a StandInCamera for pk1/cam1 and prepares
 * the SDK's directories, phone id and player libraries. It then points LanLinkSignalingDeviceMgr
 * at the camera's loopback port and blocks until the camera reports a session. After each test it
 * resets the talk limit, emits a logout event and releases the channel and the camera. device()
 * builds the IoTDeviceInfo that tests pass to player and data-channel classes, and States collects
 * play-state callbacks. awaitOnMain is the shared polling helper: it drains the Robolectric main
 * looper between checks, so callbacks posted to the main thread reach the waiting test.
 */
package com.ixleto.iot.appsdk.libplayer

import android.os.Looper
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.dispatch.IoTDispatcher
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libcommon.utils.DirectoryMgrUtils
import com.ixleto.iot.appsdk.libcommon.utils.IDMakeUtils
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerMsgEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerStateEnum
import com.ixleto.iot.appsdk.libplayer.hook.IIoTPlayerListener
import com.ixleto.iot.appsdk.libplayer.model.IoTDeviceInfo
import com.ixleto.iot.appsdk.libsignaling.model.SignalAddressInfo
import com.ixleto.iot.appsdk.libsignaling.signaling.LanLinkSignalingDeviceMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.camera.CameraMedia
import standin.camera.StandInCamera
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Test rule: the stand-in camera "pk1"/"cam1" reached over the LAN signaling channel, the device
 * as the player sees it, and a listener that records player states.
 */
class PlayerTestCamera : ExternalResource() {
    companion object {
        /** Runs the main looper until the check holds. */
        fun <T> awaitOnMain(timeoutMs: Long = 8000, check: () -> T?): T {
            val deadline = System.currentTimeMillis() + timeoutMs
            while (System.currentTimeMillis() < deadline) {
                // Idling runs every task already posted to the main looper, so a result delivered
                // through a main-thread handler is visible to check() in the same iteration.
                shadowOf(Looper.getMainLooper()).idle()
                check()?.let { return it }
                // The latch is new and never counted down, so await always waits the full 20 ms
                // and acts as a pause between polls.
                CountDownLatch(1).await(20, TimeUnit.MILLISECONDS)
            }
            throw AssertionError("timed out")
        }
    }

    /**
     * Assigned in before(); reading it before the rule has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var camera: StandInCamera

    override fun before() {
        camera = StandInCamera("pk1", "cam1", "iot-cam1").start()
        DirectoryMgrUtils.init(RuntimeEnvironment.getApplication())
        // As IoTSmart.init names this phone.
        IDMakeUtils.init(RuntimeEnvironment.getApplication())
        IoTCfgCenter.mobileUniqueId = IDMakeUtils.getTid()
        IoTMediaPlayer.loadPlayerLibraries()
        // Drops any channel left by an earlier test before the address is replaced and init runs
        // again.
        LanLinkSignalingDeviceMgr.release()
        LanLinkSignalingDeviceMgr.signalAddressInfo =
            SignalAddressInfo("tcp", "127.0.0.1", camera.address().substringAfterLast(':').toInt())
        LanLinkSignalingDeviceMgr.init(appkey = "lan_device_app_key", mobileUniqueId = "phone-1")
        LanLinkSignalingDeviceMgr.connect("lan_device_app_key")
        val deadline = System.currentTimeMillis() + 5000
        // Waits up to 5 s for the camera to count a session. The assert below then fails setup, so
        // no test starts without a connection.
        while (camera.sessionCount() == 0 && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(camera.sessionCount() > 0)
    }

    /** The camera as a LAN device with P2P, talk and data-channel abilities. */
    fun device(status: Int = DeviceStatus.ONLINE.status): IoTDeviceInfo {
        // The status defaults to online, and another DeviceStatus value lets a test show the
        // camera as offline. The iotId, product key and device name match the camera started in
        // before().
        val info = DeviceInfo("iot-cam1", "pk1", "cam1", status)
        info.deviceCloudPlatformType = CloudPlatformTypeEnum.LAN
        info.thingProperties.putAll(
            mapOf(
                "SDK_ABILITY_RTC_P2P" to true, "SDK_ABILITY_P2P_TALK" to true, "SDK_ABILITY_DATA_CHANNEL" to true,
                "VideoCodec" to "H264", "AudioCodec" to "AAC", "TalkAudioCodec" to "AAC"
            )
        )
        return IoTDeviceInfo.copyFrom(info)
    }

    override fun after() {
        // Sets CameraMedia.talkLimit back to 1 after every test, because the value lives on a
        // shared object and outlives the rule instance.
        CameraMedia.talkLimit = 1
        // Cached players and P2P channels go, as on logout.
        IoTDispatcher.emit("EVENT_USER_LOGOUT")
        LanLinkSignalingDeviceMgr.release()
        camera.stop()
    }

    /** Records player states and codes; await runs the main looper while it waits. */
    class States : IIoTPlayerListener {
        /**
         * Copy-on-write, so await can iterate the list while callbacks append to it. Entries stay
         * in arrival order, and duplicates are kept.
         */
        val seen = CopyOnWriteArrayList<Pair<IoTPlayerStateEnum, Int?>>()

        override fun onPlayStateChanged(playState: IoTPlayerStateEnum, code: Int?) {
            seen.add(playState to code)
        }

        override fun onPlayMessage(code: IoTPlayerMsgEnum, extra: Int) {}

        override fun onPlayerVideoSize(player: IoTPlayerInterface?, width: Int, height: Int) {}

        /**
         * Returns the first recorded pair with the given state, even one recorded before the call.
         * A timeout is rethrown with the full history, so the failure shows which states did
         * arrive.
         */
        fun await(state: IoTPlayerStateEnum): Pair<IoTPlayerStateEnum, Int?> = try {
            awaitOnMain { seen.firstOrNull { it.first == state } }
        } catch (e: AssertionError) {
            throw AssertionError("no $state in $seen")
        }
    }
}
