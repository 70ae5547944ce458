/*
 * Plays the camera from the PlayerTestCamera rule through IoTPlayerView and its IoTPlayerCtrl in
 * live, SD-card, preloaded and local-file modes. player builds a view from the rule's device,
 * takes its controller and attaches a PlayerTestCamera.States recorder; tests then call prepare
 * and start and wait on that recorder for PLAYING or COMPLETED. videoFrames counts encoded frames
 * delivered to the app and is used where externalRenderer is set. Each test ends with stop or
 * destroy on the controller.
 */
package com.ixleto.iot.appsdk.libplayer

import com.ixleto.iot.appsdk.libplayer.enums.IoTPlaybackTypeEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerStateEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerTypeEnum
import com.ixleto.iot.appsdk.libplayer.hook.AudioEncodedTypeEnum
import com.ixleto.iot.appsdk.libplayer.hook.OnEncodedDataListener
import com.ixleto.iot.appsdk.libplayer.hook.VideoEncodedTypeEnum
import com.ixleto.iot.appsdk.libplayer.model.IoTPlayerViewInitParam
import com.ixleto.iot.appsdk.libplayer.rtc.IoTP2PRtcPlayerChannelMgr
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class IoTPlayerViewTest {
    @get:Rule
    val cam = PlayerTestCamera()

    /** A view of the camera as an app builds it, and its controller with a state recorder. */
    private fun player(setup: IoTPlayerViewInitParam.() -> Unit = {}): Pair<IoTPlayerCtrl, PlayerTestCamera.States> {
        val view = IoTPlayerView(RuntimeEnvironment.getApplication())
        // setup runs on the init param after it is built from the device, letting tests set flags
        // such as externalRenderer before init.
        view.init(IoTPlayerViewInitParam(cam.device()).apply(setup))
        val states = PlayerTestCamera.States()
        val ctrl = view.playerCtrl!!
        ctrl.setOnPlayerListener(states)
        return ctrl to states
    }

    /** Counts the encoded video frames that reach the app through the controller. */
    private fun videoFrames(ctrl: IoTPlayerCtrl): AtomicInteger {
        val frames = AtomicInteger()
        ctrl.setOnEncodedDataListener(object : OnEncodedDataListener {
            override fun onAudioEncodedData(codecType: AudioEncodedTypeEnum, sampleRate: Int, channelNum: Int, timestamp: Long, data: ByteArray, size: Int) {}
            // Only video frames are counted; audio and custom data are ignored.
            override fun onVideoEncodedData(codecType: VideoEncodedTypeEnum, timestamp: Long, utcTime: Long, data: ByteArray, size: Int) {
                frames.incrementAndGet()
            }
            override fun onCustomData(data: ByteArray, size: Int) {}
        })
        return frames
    }

    @Test
    fun liveViewPlaysOverRtcAfterTheP2POfferIsAnswered() {
        val (ctrl, states) = player()
        ctrl.prepare(IoTPlayerParam())
        ctrl.start()

        // The PLAYING record's second value is compared with ChannelModeCode.P2P, which is 1.
        assertEquals(ChannelModeCode.P2P, states.await(IoTPlayerStateEnum.PLAYING).second)
        assertEquals(IoTPlayerTypeEnum.PLAYER_RTC, ctrl.playerType)
        // A successful P2P RTC channel is expected to be kept under the key pk1cam1.
        assertNotNull(IoTP2PRtcPlayerChannelMgr.checkExistSuccess("pk1cam1"))
        assertNotNull(ctrl.screenshot())
        val record = File(RuntimeEnvironment.getApplication().cacheDir, "live.mp4").path
        val recorded = AtomicReference<String>()
        // Only reports whose what is 2 store their path, which is expected to be the finished
        // recording.
        ctrl.setOnPOLARISReorderListener { _, what, _, path -> if (what == 2) recorded.set(path) }
        assertTrue(ctrl.recordStart(record))
        assertTrue(ctrl.recordStop())
        assertEquals(record, PlayerTestCamera.awaitOnMain { recorded.get() })
        assertTrue(File(record).length() > 0)
        ctrl.stop()
        // After stop the controller no longer holds a media player.
        assertNull(ctrl.iotMediaPlayer)
    }

    @Test
    fun sdCardPlaybackSeeksToASecondRangeAndPlaysItAtTheSetSpeedUntilTheCameraEndsIt() {
        val (ctrl, states) = player()
        val begin = System.currentTimeMillis() - 600_000
        // With the third argument true, the test later expects the playback type TYPE_SDCARD_TIME.
        ctrl.prepare(IoTPlayerParam(), IoTPlayerSeekParam(begin, begin + 600_000, true))
        ctrl.start()

        states.await(IoTPlayerStateEnum.PLAYING)
        // The first range outlasts the test; only the second one can end.
        ctrl.seekTo(IoTPlayerSeekParam(begin + 60_000, begin + 61_500, true))
        assertEquals(IoTPlaybackTypeEnum.TYPE_SDCARD_TIME, ctrl.playbackType)
        assertTrue(ctrl.setPlaybackRate(2f))
        // COMPLETED is expected with the code 1000015.
        assertEquals(1000015, states.await(IoTPlayerStateEnum.COMPLETED).second)
        ctrl.destroy()
    }

    @Test
    fun sdCardPlaybackOnAnExternalRendererHandsTheVideoToTheApp() {
        val (ctrl, states) = player { externalRenderer = true }
        val frames = videoFrames(ctrl)
        val begin = System.currentTimeMillis() - 600_000
        ctrl.prepare(IoTPlayerParam(), IoTPlayerSeekParam(begin, begin + 600_000, true))
        ctrl.start()

        states.await(IoTPlayerStateEnum.PLAYING)
        // Passes once at least one encoded video frame has reached the listener.
        PlayerTestCamera.awaitOnMain { frames.get().takeIf { it > 0 } }
        ctrl.destroy()
    }

    @Test
    fun preloadedLivePlayerIsPickedUpFromTheCacheByTheNextView() {
        // preloadLiveStart on a throwaway view's controller is expected to place a player in
        // IoTPlayerCache under pk1cam1.
        player().first.preloadLiveStart(IoTPlayerParam())
        val preloaded = IoTPlayerCache.checkExistPlayer("pk1cam1", null)
        assertNotNull(preloaded)

        val (ctrl, states) = player()
        ctrl.prepare(IoTPlayerParam())
        ctrl.start()
        states.await(IoTPlayerStateEnum.PLAYING)
        // The next view must reuse that exact cached player instance.
        assertSame(preloaded, ctrl.iotMediaPlayer)
        ctrl.destroy()
    }

    @Test
    fun preloadedLivePlayerHandsItsVideoToTheNextViewsListener() {
        // Both views use external rendering; the first only preloads, and the second, which never
        // preloaded, must still receive frames.
        val (first, second) = List(2) { player { externalRenderer = true }.first }
        first.preloadLiveStart(IoTPlayerParam())
        val frames = videoFrames(second)
        second.prepare(IoTPlayerParam())
        second.start()

        PlayerTestCamera.awaitOnMain { frames.get().takeIf { it > 0 } }
        second.destroy()
    }

    @Test
    fun localFilePlaysOnTheNativePlayer() {
        // The file holds 16 zero bytes, not real MP4 content.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "clip.mp4").apply { writeBytes(ByteArray(16)) }
        val (ctrl, states) = player()
        ctrl.prepare(file.path)
        ctrl.start()

        states.await(IoTPlayerStateEnum.PLAYING)
        // Preparing with a path selects the file player.
        assertEquals(IoTPlayerTypeEnum.PLAYER_FILE, ctrl.playerType)
        assertTrue(ctrl.setPlaybackRate(2f))
        ctrl.destroy()
        // after destroy the controller answers with type defaults
        assertFalse(ctrl.setPlaybackRate(1f))
        assertEquals(-1, ctrl.getDuration())
    }

    /**
     * Expected channel mode for a P2P session, compared with the PLAYING state's second value.
     */
    private object ChannelModeCode {
        const val P2P = 1
    }
}
