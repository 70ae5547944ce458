/*
 * Exercises the data-channel classes against the camera from PlayerTestCamera.
 * OperateByDataChannel round-trips a command, SDCardPictureGetter fetches one picture and fails to
 * fetch another, and PanoramicStitching builds and saves a panorama. Each test builds its object
 * from cam.device(), waits for listener results through awaitOnMain so main-looper callbacks are
 * delivered, and destroys the object at the end.
 */
package com.ixleto.iot.appsdk.libplayer.datachannel

import android.graphics.Bitmap
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libplayer.PlayerTestCamera
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class DataChannelTest {
    @get:Rule
    val cam = PlayerTestCamera()

    /**
     * Stores either the result or the IoTSDKError in one slot, so callers cast the awaited value
     * to the type they expect. await returns once the slot is non-null and gives up after 10 s.
     */
    private class Result<T> : OnResultListener<T> {
        val value = AtomicReference<Any>()
        override fun onResult(result: T) = value.set(result)
        override fun onError(error: IoTSDKError) = value.set(error)
        fun await(): Any = PlayerTestCamera.awaitOnMain(10_000) { value.get() }
    }

    @Test
    fun commandDataComesBackFromTheCamerasEnd() {
        val channel = OperateByDataChannel(RuntimeEnvironment.getApplication(), cam.device())
        val received = AtomicReference<Pair<Int, ByteArray>>()
        val opened = AtomicReference<DataChannelStateEnum>()
        channel.setOnDataChannelListener(object : IoTOnDataChannelListener {
            override fun onStatusChange(status: DataChannelStateEnum, code: Int) = opened.set(status)
            override fun onData(cmdId: Int, body: ByteArray) = received.set(cmdId to body)
            override fun onDataBuffered(previousAmount: Long) {}
        })
        // The first non-null status seen is returned, so the channel must report STATE_SUCCESS
        // before any command is sent.
        assertEquals(DataChannelStateEnum.STATE_SUCCESS, PlayerTestCamera.awaitOnMain(10_000) { opened.get() })
        channel.sendCmdData("batch1", 7, byteArrayOf(1, 2, 3))

        // The onData listener stores the command id and body coming back from the camera. The same
        // id 7 and bytes 1, 2, 3 are expected.
        val (cmdId, body) = PlayerTestCamera.awaitOnMain(10_000) { received.get() }
        assertEquals(7, cmdId)
        assertArrayEquals(byteArrayOf(1, 2, 3), body)
        assertTrue(channel.isValidChannel())
        channel.destroy()
    }

    /**
     * The exception must come straight out of sendCmdData, with no wait for the channel to open,
     * because id 1001 lies outside the accepted range.
     */
    @Test(expected = IoTSDKError::class)
    fun commandIdsOutsideTheirRangeAreRefused() {
        OperateByDataChannel(RuntimeEnvironment.getApplication(), cam.device()).sendCmdData("batch1", 1001, byteArrayOf())
    }

    @Test
    fun sdCardPictureIsFetchedOverTheDataChannel() {
        val getter = SDCardPictureGetter(RuntimeEnvironment.getApplication(), cam.device())
        val picture = Result<Bitmap>()
        getter.getPicture("pic_1000", picture)
        // A known picture id decodes to a Bitmap 160 pixels wide. If onError fires instead, the
        // cast fails with ClassCastException rather than an assertion message.
        assertEquals(160, (picture.await() as Bitmap).width)

        val missing = Result<Bitmap>()
        getter.getPicture("unknown", missing)
        // An unknown id is reported through onError with SDCARD_PICTURE_FAILED.
        assertEquals(ErrorCode.SDCARD_PICTURE_FAILED.code, (missing.await() as IoTSDKError).code)
        getter.destroy()
    }

    @Test
    fun panoramaIsStitchedFromTheCamerasPicturesAndSaved() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "panorama.jpg")
        val stitching = PanoramicStitching(RuntimeEnvironment.getApplication(), cam.device(), file.path, DeviceAngleInfo(0, 120, 60))
        val panorama = Result<Bitmap>()
        stitching.startStitching(panorama)

        // await returns Any, so an IoTSDKError from onError would make this cast throw
        // ClassCastException.
        val bitmap = panorama.await() as Bitmap
        // The returned bitmap's width must equal the width the stitcher reports, and the file at
        // the given path must be non-empty.
        assertEquals(bitmap.width, stitching.getPanoramicImageWidth())
        assertTrue(file.length() > 0)
        // Three pictures of 120° each: a sixth of the width is 60°, half of it 180°.
        assertEquals(60f, stitching.getAngleHorizontal(bitmap.width / 6)!!, 0.5f)
        assertEquals(180f, stitching.getAngleHorizontal(bitmap.width / 2)!!, 0.5f)
        stitching.destroy()
    }
}
