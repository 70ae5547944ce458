/*
 * Drives cloud playback and cloud download through IoTPlayerView, its controller and
 * IoTPlaybackDownloader, with records placed in PlaybackCloud for device iot-cloud1. setUp logs
 * in, initialises directories, loads the player libraries, adds a one-minute record that began an
 * hour ago and builds an IoTDeviceInfo from a DeviceInfo with an H264 codec property. Playback is
 * checked by the state reached and the player type, URL lookup by the returned string, and
 * download by the file path or error code the listener reports.
 */
package com.ixleto.iot.appsdk.libplayer

import com.ixleto.iot.appsdk.libcommon.utils.DirectoryMgrUtils
import com.ixleto.iot.appsdk.libplayback.PlaybackTestCloud
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerStateEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerTypeEnum
import com.ixleto.iot.appsdk.libplayer.hook.IoTPlaybackDownloadListener
import com.ixleto.iot.appsdk.libplayer.model.IoTDeviceInfo
import com.ixleto.iot.appsdk.libplayer.model.IoTPlaybackDownloadFileOption
import com.ixleto.iot.appsdk.libplayer.model.IoTPlayerViewInitParam
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceSDKAbilityEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.cloud.PlaybackCloud
import java.io.File
import java.util.concurrent.atomic.AtomicReference

/** Cloud playback by URL and cloud download to MP4, against the cloud stand-in's records. */
@RunWith(RobolectricTestRunner::class)
class CloudPlaybackTest {
    /**
     * Computed per test instance, one hour before now; the seeded record spans the minute that
     * follows.
     */
    private val begin = System.currentTimeMillis() - 3_600_000
    private lateinit var device: IoTDeviceInfo

    @Before
    fun setUp() {
        PlaybackTestCloud.login()
        DirectoryMgrUtils.init(RuntimeEnvironment.getApplication())
        IoTMediaPlayer.loadPlayerLibraries()
        PlaybackCloud.addRecord("iot-cloud1", begin, begin + 60_000, "cn")
        val info = DeviceInfo("iot-cloud1", "pk1", "cloud1", DeviceStatus.ONLINE.status)
        info.thingProperties["VideoCodec"] = "H264"
        device = IoTDeviceInfo.copyFrom(info)
    }

    @Test
    fun cloudRecordPlaysByItsUrl() {
        val view = IoTPlayerView(RuntimeEnvironment.getApplication())
        view.init(IoTPlayerViewInitParam(device))
        val states = PlayerTestCamera.States()
        val ctrl = view.playerCtrl!!
        ctrl.setOnPlayerListener(states)
        // The seek range is the first 30 seconds of the seeded record.
        ctrl.prepare(IoTPlayerParam(), IoTPlayerSeekParam(begin, begin + 30_000))
        ctrl.start()

        states.await(IoTPlayerStateEnum.PLAYING)
        // Cloud playback is expected on the standard player, not the RTC one.
        assertEquals(IoTPlayerTypeEnum.PLAYER_STANDARD, ctrl.playerType)
        ctrl.destroy()
    }

    @Test
    fun joinedLensRecordIsFetchedForEachEndTime() {
        // With the join-lens ability set on the device, the test expects a distinct URL for each
        // requested end time.
        device.thingProperties[DeviceSDKAbilityEnum.SDK_ABILITY_JOIN_LENS_STREAM.name] = true
        val view = IoTPlayerView(RuntimeEnvironment.getApplication())
        view.init(IoTPlayerViewInitParam(device))
        val urls = listOf(begin + 30_000, begin + 60_000).map { end ->
            val url = AtomicReference<String>()
            // getPlayUrl answers through a callback, so the URL is stored and awaitOnMain waits
            // until the block yields it.
            view.getPlayUrl(IoTPlayerSeekParam(begin, end)) { url.set(it) }
            PlayerTestCamera.awaitOnMain { url.get() }
        }
        // The second URL must end with the second end time, so it is not the first URL handed back
        // again; the URL itself serves as the failure message.
        assertTrue(urls[1], urls[1].endsWith("_${begin + 60_000}.m3u8"))
    }

    /**
     * Downloads from..to into cacheDir/downloads under the name clip and returns the reported file
     * path and error code, one of which is expected to be set.
     */
    private fun download(from: Long, to: Long): Pair<String?, Int?> {
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "downloads").apply { mkdirs() }
        val path = AtomicReference<String>()
        val error = AtomicReference<Int>()
        val downloader = IoTPlaybackDownloader(device, IoTPlaybackDownloadFileOption(dir.path, "clip", null),
            object : IoTPlaybackDownloadListener {
                override fun onProgress(progress: Long, isFinished: Boolean) {}
                override fun onFilePath(filePath: String?) = path.set(filePath)
                override fun onError(code: Int) = error.set(code)
            })
        downloader.start(from, to)
        // Waits until either a file path or an error code arrives, then stops the downloader.
        PlayerTestCamera.awaitOnMain { path.get() ?: error.get() }
        downloader.stop()
        return path.get() to error.get()
    }

    @Test
    fun cloudRecordsDownloadToMp4() {
        // A second record two minutes after the first lets the two 30-second downloads come from
        // different records.
        PlaybackCloud.addRecord("iot-cloud1", begin + 120_000, begin + 180_000, "cn")
        val saved = listOf(begin, begin + 120_000).map { from ->
            val (path, error) = download(from, from + 30_000)
            assertEquals(null, error)
            File(path!!).readBytes()
        }
        // The first file must hold bytes and differ from the second.
        assertTrue(saved[0].isNotEmpty() && !saved[0].contentEquals(saved[1]))
    }

    @Test
    fun downloadOfARangeWithoutRecordsFails() {
        // The range ends five minutes before the seeded record begins, so nothing covers it and
        // error code 60601 is expected.
        assertEquals(60601, download(begin - 600_000, begin - 300_000).second)
    }
}
