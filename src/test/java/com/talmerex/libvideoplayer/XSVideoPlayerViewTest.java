package com.talmerex.libvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixleto.iot.appsdk.libplayer.IoTMediaPlayer;
import com.ixleto.iot.appsdk.libplayer.PlayerTestCamera;
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerStateEnum;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The headset view of an IoT camera: live view through the IoT player with an external renderer. */
@RunWith(RobolectricTestRunner.class)
public class XSVideoPlayerViewTest {
    @Rule
    public PlayerTestCamera cam = new PlayerTestCamera();

    @Test
    public void liveViewOfTheDeviceStartsAndStops() {
        XSVideoPlayerView view = new XSVideoPlayerView(RuntimeEnvironment.getApplication());
        view.setDevice(cam.device(1));
        view.startLive();

        assertEquals(IoTPlayerStateEnum.PLAYING, PlayerTestCamera.Companion.awaitOnMain(8000, () -> {
            IoTMediaPlayer player = view.getPlayerCtrl().getIotMediaPlayer();
            return player != null && player.getPlayState() == IoTPlayerStateEnum.PLAYING ? player.getPlayState() : null;
        }));
        view.stopLive();
        assertNull(view.getPlayerCtrl().getIotMediaPlayer());
        view.destroy();
    }
}
