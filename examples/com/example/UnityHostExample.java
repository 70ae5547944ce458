/*
 * Runs each Unity plug-in against a Robolectric activity and prints what it reports back. run
 * builds the activity, stores it both in the unity field and in UnityPlayer.currentActivity, and
 * only then calls pick, video, videoViews, camera and systemEvents in turn, each of which uses
 * that activity. Picker answers are read from the last entry of UnityPlayer.sentMessages. Video
 * state comes from the captured MediaPlayer, the two ArcOesBridge classes and ArcPlayerProbe, and
 * broadcast effects from PxrPlatformProbe. Between a call and the read of its effect, the main
 * looper is idled so that posted work has run first.
 */
package com.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import com.brilerel.aosoperation.PxrPlatformProbe;
import com.brilerel.aosoperation.SysActivity;
import com.example.arcsafpicker.ProxyPickActivity;
import com.example.arcsafpicker.SafPicker;
import com.example.videoplugin.ArcOesBridge;
import com.example.videoplugin.VideoPlugin;
import com.ralrara.capturelib.PXRCamera;
import com.talmerex.libvideoplayer.ArcGLPlayerView;
import com.talmerex.libvideoplayer.ArcPlayerProbe;
import com.talmerex.libvideoplayer.ArcPlayerView;
import com.talmerex.libvideoplayer.ArcPlayerViewTest;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The Unity host's part for the Unity plug-ins, under Robolectric: sets the activity Unity runs in,
 * then calls each plug-in as Unity's scripts would and prints what came back.
 * Run: mvn -B -ntp test -Dtest=UnityHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /** A 1x1 PNG image: the file the user picks in the document picker. */
    private static final byte[] PICKED_IMAGE = {
        (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 13, 'I', 'H', 'D', 'R', 0, 0, 0, 1,
        0, 0, 0, 1, 8, 6, 0, 0, 0, 0x1f, 0x15, (byte) 0xc4, (byte) 0x89, 0, 0, 0, 13, 'I', 'D', 'A', 'T',
        0x78, (byte) 0x9c, 0x63, (byte) 0xf8, (byte) 0xcf, (byte) 0xc0, (byte) 0xf0, 0x1f, 0, 0x05, 0, 0x01,
        (byte) 0xff, (byte) 0x89, (byte) 0x99, 0x3d, 0x1d, 0, 0, 0, 0, 'I', 'E', 'N', 'D', (byte) 0xae, 0x42,
        0x60, (byte) 0x82};

    /**
     * Assigned at the start of run, before any helper runs: every helper passes this activity to a
     * plug-in, starts activities from it, takes its files directory or registers receivers on it.
     */
    private Activity unity;

    /**
     * The fixed prefix keeps these lines easy to find among Robolectric's own test output.
     */
    private static void print(String line) {
        System.out.println("[unity] " + line);
    }

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so it can start other
        // activities and register receivers like a running host.
        unity = Robolectric.buildActivity(Activity.class).setup().get();
        // The plug-ins find their host through this static field, so it has to be set before the
        // first plug-in call (SafPicker.pickImage in pick).
        UnityPlayer.currentActivity = unity;

        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A1");
        // When code opens the picked URI through this activity's content resolver, it reads
        // PICKED_IMAGE; without this registration, reading the URI would find no content.
        shadowOf(unity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(PICKED_IMAGE));
        // pick returns the reply payload. The print sets the array's byte count beside the length
        // of the file at the returned path.
        String path = pick(Activity.RESULT_OK, new Intent().setData(picked));
        print("picked " + PICKED_IMAGE.length + " bytes -> " + path + " (" + new File(path).length() + " bytes)");
        // A cancelled pick with no data; only the printed reply shows the plug-in's answer, and
        // the return value is ignored.
        pick(Activity.RESULT_CANCELED, null);

        video();
        videoViews();
        camera();
        systemEvents();
    }

    /** SafPicker.pickImage, with the document picker answering resultCode and data. */
    private String pick(int resultCode, Intent data) {
        // The two strings name the object and method the reply is addressed to; they come back as
        // reply[0] and reply[1].
        SafPicker.pickImage("PickerObject", "OnImagePicked");
        // getNextStartedActivity removes the intent it returns, so each call to pick takes the
        // proxy intent its own pickImage started.
        Intent proxy = shadowOf(unity).getNextStartedActivity();
        // Building the proxy with the captured intent runs its creation, which is where it asks
        // for the document picker.
        ProxyPickActivity activity = Robolectric.buildActivity(ProxyPickActivity.class, proxy).setup().get();
        // The request the proxy started for a result; the same object is used below to route the
        // answer back.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        print("picker asked for " + request.getAction() + " " + request.getType());
        // Delivers resultCode and data as if the picker had finished; the plug-in's reply to Unity
        // is expected to be sent during this call.
        shadowOf(activity).receiveResult(request, resultCode, data);
        // Only the newest message is read, so the reply from an earlier pick cannot be mistaken
        // for this one; an empty list would make the index -1 and throw.
        String[] reply = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        print("reply " + reply[0] + "." + reply[1] + ": " + reply[2]);
        return reply[2];
    }

    /** VideoPlugin; Robolectric's MediaPlayer plays a 60-second stream for the URL the plug-in names. */
    private void video() {
        // A one-element array, because the lambda below can only capture an effectively final
        // local but still needs to store the player.
        MediaPlayer[] player = new MediaPlayer[1];
        // Every data source reports a 60 000 ms duration and a zero preparation delay, whatever
        // URL the plug-in gives.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // Keeps the MediaPlayer the plug-in creates; if it created several, the last one is kept.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);

        VideoPlugin plugin = new VideoPlugin(unity);
        // Texture id 7 and 1920x1080; the bridge is given the same three values on the next line.
        plugin.start(7, 1920, 1080);
        ArcOesBridge.nativeSetUnityTex2D(7, 1920, 1080);
        // Runs the tasks waiting on the main looper, so prepare and start are complete before
        // isPlaying and the duration are read.
        ShadowLooper.idleMainLooper();
        print("start(7, 1920x1080): player playing " + player[0].isPlaying() + ", looping " + player[0].isLooping()
                + ", duration " + player[0].getDuration() + " ms");
        print("bridge has SurfaceTexture: " + ArcOesBridge.nativeHasSurfaceTexture()
                + ", render event function set: " + (ArcOesBridge.nativeGetRenderEventFunc() != 0));

        // Sixteen floats: a 4x4 matrix, the size SurfaceTexture transform matrices use.
        float[] m = new float[16];
        plugin.getTransform(m);
        print("before a frame: isUpdateFrame " + plugin.isUpdateFrame() + ", transform " + Arrays.toString(m));
        // the media framework's part: the decoder's frame reaches the plug-in's SurfaceTexture
        plugin.onFrameAvailable(null);
        print("after a frame: isUpdateFrame " + plugin.isUpdateFrame());
        // Comparing isUpdateFrame before the frame, after it and after updateTexture shows when
        // the flag is raised and when it is cleared.
        plugin.updateTexture();
        plugin.getTransform(m);
        print("updateTexture: isUpdateFrame " + plugin.isUpdateFrame() + ", transform " + Arrays.toString(m));
        // The bridge's copy of the matrix, printed right after the plug-in's so the two can be
        // compared.
        ArcOesBridge.nativeGetTexMatrix(m);
        print("bridge matrix " + Arrays.toString(m));

        plugin.release();
        // The bridge is cleared after the plug-in releases; the print then shows the player's
        // shadow state and whether the bridge still holds a SurfaceTexture.
        ArcOesBridge.nativeClearSurfaceTexture();
        print("released: player " + shadowOf(player[0]).getState() + ", bridge has SurfaceTexture: "
                + ArcOesBridge.nativeHasSurfaceTexture());
    }

    /** The talmerex views: a GL view on pipe 2 that Unity samples, and an in-app view, fed H.264. */
    private void videoViews() throws InterruptedException {
        // Pipeline id 2 keys every later bridge call for this view: registering the texture, the
        // SurfaceTexture check, the matrix read and the check after release.
        ArcGLPlayerView gl = new ArcGLPlayerView(unity);
        gl.setPipelineId(2);
        com.talmerex.libvideoplayer.ArcOesBridge.nativeSetUnityTex2D(2, 9, 1920, 1080);
        print("pipe 2 has SurfaceTexture: " + com.talmerex.libvideoplayer.ArcOesBridge.nativeHasSurfaceTexture(2)
                + ", render event function set: " + (com.talmerex.libvideoplayer.ArcOesBridge.nativeGetRenderEventFunc() != 0));
        ArcPlayerView view = new ArcPlayerView(unity);
        // Set as the content view and the looper idled, so the view is laid out before feeding;
        // its width and height are printed later.
        unity.setContentView(view);
        ShadowLooper.idleMainLooper();
        gl.start();
        // 30 packets 40 ms apart: i = 0, 10 and 20 send KEY_FRAME and the rest FRAME, with
        // timestamps 0, 40, … 1160 ms, which is 25 packets per second; the sleep paces arrival at
        // the same rate.
        for (int i = 0; i < 30; i++) {
            byte[] packet = i % 10 == 0 ? ArcPlayerViewTest.KEY_FRAME : ArcPlayerViewTest.FRAME;
            // Both views receive the same packet with the same timestamp.
            gl.addVideoByte("H264", packet, i * 40L);
            view.addVideoByte("H264", packet, i * 40L);
            Thread.sleep(40);
        }
        // Lets updates posted to the main thread run before the stats are read.
        ShadowLooper.idleMainLooper();
        print("GL view: state " + ArcPlayerProbe.lastState() + ", " + gl.getCodecName() + " " + gl.getVideoWidth() + "x"
                + gl.getVideoHeight() + ", " + gl.getFps() + " fps, " + gl.getBitrate() + " bit/s");
        print("in-app view " + view.getWidth() + "x" + view.getHeight() + ": " + view.getVideoWidth() + "x"
                + view.getVideoHeight() + " shown at " + view.getSurfaceView().getLayoutParams().width + "x"
                + view.getSurfaceView().getLayoutParams().height + ", " + view.getFps() + " fps, " + view.getBitrate() + " bit/s");
        float[] m = new float[16];
        com.talmerex.libvideoplayer.ArcOesBridge.nativeGetTexMatrix(2, m);
        print("pipe 2 matrix " + Arrays.toString(m));
        // Teardown order: stop, releaseRender and release for the GL view, then the in-app view;
        // the last print checks that pipe 2's SurfaceTexture is gone.
        gl.stop();
        gl.releaseRender();
        gl.release();
        view.release();
        print("released: pipe 2 has SurfaceTexture: " + com.talmerex.libvideoplayer.ArcOesBridge.nativeHasSurfaceTexture(2));
    }

    /** PXRCamera: configure, open, parameters, preview, a picture, close. */
    private void camera() throws InterruptedException {
        PXRCamera camera = new PXRCamera();
        // Counted down once by the open callback; await below returns false after 5 seconds
        // instead of blocking the run.
        CountDownLatch opened = new CountDownLatch(1);
        print("configure(MV-HEVC, 30 fps) -> " + camera.configure(true, 30));
        // The callback is set before openCameraAsync so that the open status reaches it.
        print("setCallback -> " + camera.setCallback(status -> {
            print("onCameraOpened(" + status + ")");
            opened.countDown();
        }));
        print("openCameraAsync -> " + camera.openCameraAsync());
        print("opened in time: " + opened.await(5, TimeUnit.SECONDS));

        // k has room for 8 values and kLen[0] receives how many were written; copyOf trims the
        // printed array to that count.
        double[] k = new double[8];
        int[] kLen = new int[1];
        print("getCameraIntrinsics(1920x1080, 90x60 deg) -> " + camera.getCameraIntrinsics(1920, 1080, 90, 60, k, kLen)
                + " " + Arrays.toString(Arrays.copyOf(k, kLen[0])));
        // Sixteen doubles per eye, a 4x4 matrix; index 3, the last entry of the first row when
        // row-major, is printed as x.
        double[] left = new double[16];
        double[] right = new double[16];
        int[] leftLen = new int[1];
        int[] rightLen = new int[1];
        print("getCameraExtrinsics -> " + camera.getCameraExtrinsics(left, leftLen, right, rightLen)
                + " left x " + left[3] + ", right x " + right[3] + " (" + leftLen[0] + "/" + rightLen[0] + " values)");

        // A SurfaceTexture on texture name 0 exists only to give startPreview a Surface.
        Surface surface = new Surface(new SurfaceTexture(0));
        print("startPreview(1920x1080) -> " + camera.startPreview(surface, 0, 1920, 1080));
        // The same path is used again after closeCamera, to show what takePicture returns once the
        // camera is closed.
        String picture = new File(unity.getFilesDir(), "capture.jpg").getAbsolutePath();
        print("takePicture -> " + camera.takePicture(picture));
        print("stopPreview -> " + camera.stopPreview());
        print("closeCamera -> " + camera.closeCamera());
        print("takePicture after close -> " + camera.takePicture(picture));
        print("release -> " + camera.release());
    }

    /** Registers SysActivity's receiver and sends battery and log-level broadcasts. */
    private void systemEvents() {
        // One filter carries both actions, so the single receiver handles battery and log-level
        // broadcasts.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction("android.intent.action.loglevel_refresh");
        // Registered on the host activity, so sendBroadcast on the same activity reaches
        // SysActivity.systemEventReceiver.
        unity.registerReceiver(SysActivity.systemEventReceiver, filter, Context.RECEIVER_EXPORTED);
        // Level/scale pairs: 45/50 and 90/100 are both 90 %, with different raw levels, and 30/100
        // is 30 %; batteryReports shows how many of the three were reported.
        int[][] levels = {{45, 50}, {90, 100}, {30, 100}};
        for (int[] l : levels) {
            unity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", l[0]).putExtra("scale", l[1]));
            // Broadcasts are delivered on the main looper, so it is idled before the probe is
            // read.
            ShadowLooper.idleMainLooper();
            print("battery " + l[0] + "/" + l[1] + " -> platform battery " + PxrPlatformProbe.lastBatteryLevel()
                    + "%, reports " + PxrPlatformProbe.batteryReports());
        }
        // The log level travels in the xrUnityLogLevel extra; 4 is the value expected back from
        // lastLogLevel.
        unity.sendBroadcast(new Intent("android.intent.action.loglevel_refresh").putExtra("xrUnityLogLevel", 4));
        ShadowLooper.idleMainLooper();
        print("log level 4 -> platform log level " + PxrPlatformProbe.lastLogLevel());
    }
}
