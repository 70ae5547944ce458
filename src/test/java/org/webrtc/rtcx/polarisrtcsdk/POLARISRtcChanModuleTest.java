/*
 * Exercises the RTC channel modules: a play channel's status sequence, a downloader that writes a
 * recorded range to a file, push channels that start and stop the capture camera, a snapshot, and
 * a stream channel's offer and answer. Callbacks go through a dynamic-proxy context into one queue
 * and are picked out by name. Camera state lives in static members of POLARISCaperRtc, so the push
 * cases poll those members and read the capturer by reflection.
 */
package org.webrtc.rtcx.polarisrtcsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.webrtc.rtcx.SurfaceViewRenderer;

import standin.camera.StandInCamera;

@RunWith(RobolectricTestRunner.class)
public class POLARISRtcChanModuleTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The module may call back on any thread while the test thread drains the queue, so it is a
     * blocking, thread-safe queue.
     */
    private final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();

    /** A context that records each callback as {name, args...}. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                // Object methods are answered here and not recorded: equals by identity, hashCode
                // 0, and the string recorder for anything else, such as toString.
                return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode") ? 0 : "recorder";
            }
            // No-argument calls come in with args null and are stored as the name alone.
            Object[] call = new Object[1 + (args == null ? 0 : args.length)];
            call[0] = m.getName();
            if (args != null) System.arraycopy(args, 0, call, 1, args.length);
            calls.add(call);
            // Returns null, which suits void callbacks; an interface method with a primitive
            // result would throw NullPointerException.
            return null;
        });
    }

    private Object[] next(String name) throws InterruptedException {
        Object[] call;
        // Waits up to 5 s for each call and discards any call of another name, so skipped calls
        // are lost to later lookups; returns null once 5 s pass with nothing queued.
        do {
            call = calls.poll(5, TimeUnit.SECONDS);
        } while (call != null && !call[0].equals(name));
        return call;
    }

    @Test
    public void playChannelReportsConnectedThenPlaying() throws Exception {
        POLARISRtcChanModule channel = new POLARISRtcChanModule(app, 1, 1, 0, 0, 1280, 720, 15, 0, "strategy", "", 0L, 0L, "mid", false);
        channel.setContext(recorder(POLARISRtcChanModule.POLARISChanCtxRtc.class));

        assertEquals(0, channel.start(new POLARISRtcConfigOfStrmChn()));

        // Order matters: the connect report must come before the playing one, and both carry P2P.
        assertArrayEquals(new Object[] {"OnStatus", POLARISRtcChanModule.POLARIS_RTC_CONNECT_SUCCESS, "P2P"}, next("OnStatus"));
        assertArrayEquals(new Object[] {"OnStatus", POLARISRtcChanModule.POLARIS_RTC_SUCCESS, "P2P"}, next("OnStatus"));
        assertEquals(0, channel.stop());
        channel.release();
    }

    @Test
    public void downloaderSignalsTheRangeAndWritesTheCameraVideoToTheFile() throws Exception {
        StandInCamera camera = new StandInCamera("pk1", "cam1", "iot-cam1").start();
        File file = new File(app.getCacheDir(), "range.h264");
        POLARISDownloaderRtc downloader = new POLARISDownloaderRtc("cam1");
        downloader.setContext(recorder(POLARISRtcChanModule.POLARISChanCtxRtc.class));
        POLARISRtcConfigOfStrmChn range = new POLARISRtcConfigOfStrmChn();
        range.deviceId = "cam1";
        range.channelId = "0";
        range.streamType = POLARISRtcConfigOfStrmChn.POLARIS_SDCARD_PLAYBACK;
        range.startTime = 1000L;
        range.endTime = 61000L;

        assertEquals(0, downloader.downloadStart(range, file.getPath(), 0));
        List<Object> progress = new ArrayList<>();
        Object command = null;
        Object[] call;
        // Drains callbacks until the recorded-file path arrives, collecting progress values and
        // keeping the last signalling command seen on the way.
        while ((call = calls.poll(5, TimeUnit.SECONDS)) != null && !call[0].equals("OnPathOfRecordedFile")) {
            if (call[0].equals("OnRecordProgressCb")) progress.add(call[1]);
            if (call[0].equals("OnSignallingOutCb")) command = call[2];
        }
        assertEquals(file.getPath(), call[1]);
        assertFalse(progress.isEmpty());
        // The start command may come after the path, in which case it is taken from the queue
        // instead.
        assertEquals(10004, command != null ? command : next("OnSignallingOutCb")[2]);
        // copyOf pads a file shorter than five bytes with zeros, so a short file fails here too.
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0x67}, Arrays.copyOf(Files.readAllBytes(file.toPath()), 5));

        assertEquals(0, downloader.downloadStop());
        // Stopping must send one more signalling command.
        assertEquals(10007, next("OnSignallingOutCb")[2]);
        downloader.release();
        camera.stop();
    }

    private static void grantCamera(int facing) {
        // Registers camera id 0 with the given facing in the shadow camera list and grants the
        // camera permission on the shadow application.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private static void awaitCamera(boolean started) throws InterruptedException {
        // Polls the static flag every 100 ms for at most 50 rounds, about five seconds, then
        // asserts, so a timeout fails with the flag's value.
        for (int i = 0; i < 50 && POLARISCaperRtc.cap_started_ != started; i++) Thread.sleep(100);
        assertEquals(started, POLARISCaperRtc.cap_started_);
    }

    @Test
    public void pushChannelStartsTheCameraIntoTheNativeFrameSink() throws Exception {
        grantCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        POLARISRtcChanModule channel = new POLARISRtcChanModule(app, 0, 0, 1, 1, 1280, 720, 15, 3, "strategy", 0L, 0L, "mid", false);
        assertEquals(0, channel.setupLocalVideo(new SurfaceViewRenderer(app)));

        assertEquals(0, channel.start(new POLARISRtcConfigOfStrmChn()));
        awaitCamera(true);

        channel.stop();
        channel.release();
        awaitCamera(false);
    }

    @Test
    public void pushChannelOnADeviceWithOnlyABackCameraStartsIt() throws Exception {
        grantCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        POLARISRtcChanModule channel = new POLARISRtcChanModule(app, 0, 0, 1, 1, 1280, 720, 15, 3, "strategy", 0L, 0L, "mid", false);

        assertEquals(0, channel.start(new POLARISRtcConfigOfStrmChn()));
        awaitCamera(true);
        channel.stop();
        channel.release();
    }

    private static Object capturer() throws Exception {
        // The field is static, hence get(null); the test treats null as no capturer.
        Field caper = POLARISCaperRtc.class.getDeclaredField("videoCaper_");
        caper.setAccessible(true);
        return caper.get(null);
    }

    private static String cameraInUse() throws Exception {
        Object capturer = capturer();
        // getDeclaredField looks only at the capturer's own runtime class, not at its
        // superclasses.
        Field name = capturer.getClass().getDeclaredField("cameraName");
        name.setAccessible(true);
        return (String) name.get(capturer);
    }

    private POLARISRtcChanModule startedPush() throws InterruptedException {
        POLARISRtcChanModule push = new POLARISRtcChanModule(app, 0, 0, 1, 1, 1280, 720, 15, 3, "strategy", 0L, 0L, "mid", false);
        // The start result is not checked here; awaitCamera serves as the check.
        push.start(new POLARISRtcConfigOfStrmChn());
        awaitCamera(true);
        return push;
    }

    @Test
    public void aPushStartedAfterSwitchingToTheBackCameraKeepsIt() throws Exception {
        grantCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        // Adds a back camera as id 1 beside the front one at id 0, so switchCamera has a second
        // camera to move to.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(1, back);
        POLARISRtcChanModule first = startedPush();
        first.switchCamera();
        first.release();
        awaitCamera(false);
        // the released capturer is disposed on its own thread before the next push creates one
        for (int i = 0; i < 50 && capturer() != null; i++) Thread.sleep(100);

        POLARISRtcChanModule next = startedPush();
        // The name is read before switching back and compared only after release, so the camera is
        // restored and the push freed even when the name is wrong.
        String camera = cameraInUse();
        // back to the front camera, which the other cases expect
        next.switchCamera();
        next.release();
        awaitCamera(false);
        assertEquals("Camera 1, Facing back", camera);
    }

    @Test
    public void cameraStopsOnceTheTalkAndThePlayChannelAreReleased() throws Exception {
        grantCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        POLARISRtcChanModule push = new POLARISRtcChanModule(app, 0, 0, 1, 1, 1280, 720, 15, 3, "strategy", 0L, 0L, "mid", false);
        // The play channel is created but never started; the wait comes only after both releases.
        POLARISRtcChanModule play = new POLARISRtcChanModule(app, 1, 1, 0, 0, 1280, 720, 15, 0, "strategy", 0L, 0L, "mid", false);
        push.start(new POLARISRtcConfigOfStrmChn());
        awaitCamera(true);

        play.release();
        push.release();
        awaitCamera(false);
    }

    @Test
    public void snapshotArrivesAsBitmap() throws Exception {
        POLARISRtcChanModule channel = new POLARISRtcChanModule(app, 1, 1, 0, 0, 1280, 720, 15, 0, "strategy", 0L, 0L, "mid", false);
        channel.setContext(recorder(POLARISRtcChanModule.POLARISChanCtxRtc.class));
        channel.start(new POLARISRtcConfigOfStrmChn());

        assertEquals(0, channel.takeSnapshot(false));

        // The bitmap is the first callback argument, so it sits at index 1 of the recorded call.
        Bitmap shot = (Bitmap) next("OnSnapshotTaken")[1];
        assertEquals(320, shot.getWidth());
        assertEquals(180, shot.getHeight());
        channel.release();
    }

    @Test
    public void streamChannelGivesAHandleAndReportsConnectedOnTheAnswer() throws Exception {
        POLARISRtStreamChanModule stream = new POLARISRtStreamChanModule(app, 1, 1, 0, 0, 640, 360, 15, 0, "stun:turn", "512", 1);
        stream.setContext(recorder(POLARISRtStreamChanModule.POLARISChanCtxRtc.class));
        // A handle exists from construction, before start, and becomes 0 after release.
        assertNotEquals(0L, stream.getHandle());

        assertEquals(0, stream.start(new POLARISRtcConfigOfStrmChn()));
        // The local SDP type is the second callback argument, and the test replies to it through
        // setRemoteSdp.
        assertEquals("offer", next("OnLocalSdpReady")[2]);
        stream.setRemoteSdp("answer", "v=0");

        assertArrayEquals(new Object[] {"OnStatus", POLARISRtStreamChanModule.POLARIS_RTC_CONNECT_SUCCESS, "cms"}, next("OnStatus"));
        stream.release();
        assertEquals(0L, stream.getHandle());
    }
}
