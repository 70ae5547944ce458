/*
 * Runs live view of a test camera through the view's IoT player and its GL view, waiting on the
 * main thread for playback, then comparing the sizes both report with the 640x360 set on the
 * camera, before stopping and destroying.
 */
package com.talmerex.libvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import java.util.Arrays;

import com.ixleto.iot.appsdk.libplayer.IoTMediaPlayer;
import com.ixleto.iot.appsdk.libplayer.PlayerTestCamera;
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerStateEnum;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

/** The headset view of an IoT camera: live view through the IoT player with an external renderer. */
@RunWith(RobolectricTestRunner.class)
public class XSVideoPlayerViewTest {
    @Rule
    public PlayerTestCamera cam = new PlayerTestCamera();

    @Test
    public void liveViewOfTheDeviceStartsShowsTheCameraVideoAndStops() {
        // The size is set on the camera before the view exists and before live view starts.
        cam.camera.videoWidth = 640;
        cam.camera.videoHeight = 360;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XSVideoPlayerView view = new XSVideoPlayerView(activity);
        // The view is attached to an activity that has already gone through setup.
        activity.setContentView(view);
        view.setDevice(cam.device(1));
        view.startLive();

        // The condition yields PLAYING once a player exists and plays, and null until then, so a
        // non-null result within 8000 means playback began.
        assertEquals(IoTPlayerStateEnum.PLAYING, PlayerTestCamera.Companion.awaitOnMain(8000, () -> {
            IoTMediaPlayer player = view.getPlayerCtrl().getIotMediaPlayer();
            return player != null && player.getPlayState() == IoTPlayerStateEnum.PLAYING ? player.getPlayState() : null;
        }));
        // The size the player reports, and the one the GL view reads from the camera's sequence header.
        PlayerTestCamera.Companion.awaitOnMain(8000, () -> view.getVideoWidth() > 0 && view.getArcGLPlayerView().getVideoWidth() > 0 ? true : null);
        // Comparing one list shows all four sizes in a failure message at once.
        assertEquals(Arrays.asList(640, 360, 640, 360), Arrays.asList(view.getVideoWidth(), view.getVideoHeight(),
                view.getArcGLPlayerView().getVideoWidth(), view.getArcGLPlayerView().getVideoHeight()));
        view.stopLive();
        assertNull(view.getPlayerCtrl().getIotMediaPlayer());
        view.destroy();
    }
}
