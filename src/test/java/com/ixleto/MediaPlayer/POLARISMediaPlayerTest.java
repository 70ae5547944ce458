/*
 * Drives POLARISMediaPlayer through source, prepare, start and stop, storing each info callback as
 * {what, arg1, arg2} in events, and checks the callback order, when options can be read, snapshots
 * and recording. The play helper is the shared path to a rendering player, and since callbacks are
 * delivered through the main looper, every check that reads them follows an idle.
 */
package com.ixleto.MediaPlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class POLARISMediaPlayerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private POLARISMediaPlayer player;
    private final List<int[]> events = new ArrayList<>();

    @Before
    public void setUp() {
        POLARISMediaPlayer.loadLibraries();
        player = new POLARISMediaPlayer(0, "");
        player.setOnPOLARISPlayerInfoListener((mp, what, arg1, arg2, obj) -> events.add(new int[] {what, arg1, arg2}));
    }

    private void play() throws Exception {
        // A loopback RTSP address with no extra headers; preparation is asynchronous and reports
        // through the listener.
        player.setPlayerDataSource("rtsp://127.0.0.1/live", new HashMap<>());
        player.preparePlayerAsync();
        player.start();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void playingReachesTheListenerFromPrepareToStop() throws Exception {
        play();
        player.stop();
        ShadowLooper.idleMainLooper();

        assertArrayEquals(new int[] {POLARISMediaPlayer.POLARIS_MEDIA_PREPARED, 0, 0}, events.get(0));
        assertArrayEquals(new int[] {POLARISMediaPlayer.POLARIS_MEDIA_INFO, POLARISMediaPlayer.POLARIS_PLAYER_INFO_RENDERING_START, 0}, events.get(1));
        assertArrayEquals(new int[] {POLARISMediaPlayer.POLARIS_MEDIA_VIDEO_SIZE_CHANGE, 320, 180}, events.get(2));
        assertArrayEquals(new int[] {POLARISMediaPlayer.POLARIS_MEDIA_STOPPED, 0, 0}, events.get(3));
        // Exactly four events: nothing else may be reported between prepare and stop.
        assertEquals(4, events.size());
        player.release();
    }

    @Test
    public void optionsAreReadOnlyBetweenPrepareAndStop() throws Exception {
        // -1 is a sentinel that survives only if getOption writes nothing.
        long[] value = {-1};
        player.setOption(POLARISOption.POLARIS_RENDER_SCALE_RATIO, 150);
        // Before play the call returns 0 and leaves the value alone, even though setOption was
        // already called.
        assertEquals(0, player.getOption(POLARISOption.POLARIS_RENDER_SCALE_RATIO, value));
        assertEquals(-1, value[0]);

        play();
        player.getOption(POLARISOption.POLARIS_RENDER_SCALE_RATIO, value);
        assertEquals(150, value[0]);

        player.stop();
        // Back to the sentinel, so the next check shows that after stop getOption again writes
        // nothing.
        value[0] = -1;
        assertEquals(0, player.getOption(POLARISOption.POLARIS_RENDER_SCALE_RATIO, value));
        assertEquals(-1, value[0]);
    }

    @Test
    public void prepareWithoutASourceReportsAnError() {
        player.preparePlayerAsync();
        ShadowLooper.idleMainLooper();

        assertArrayEquals(new int[] {POLARISMediaPlayer.POLARIS_MEDIA_ERROR,
                POLARISMediaPlayer.POLARIS_ERROR_PLAYER_SOURCE_INVALID_OPERATION, 0}, events.get(0));
    }

    @Test
    public void snapshotIsTakenOnlyOnceRendering() throws Exception {
        assertNull(player.getSnapShot(true, true));
        play();

        Bitmap shot = player.getSnapShot(true, true);

        assertEquals(320, shot.getWidth());
        assertEquals(180, shot.getHeight());
        // The top-left and bottom-left pixels must differ, so the snapshot cannot be one flat
        // color.
        assertNotEquals(shot.getPixel(0, 0), shot.getPixel(0, 179));
        assertEquals(320, player.getSnapShot(false, false).getWidth());
    }

    @Test
    public void snapshotOnATvHolderDrawsNothingAndReturnsNull() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // A dynamic-proxy SurfaceHolder whose lockCanvas answers with the 4x4 canvas and whose
        // other methods answer null.
        player.setSurfHolder((SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (p, m, a) -> m.getName().equals("lockCanvas") ? canvas : null));
        player.setOption(0x05000102, 1);

        assertNull(player.getSnapShot(true, true));
    }

    @Test
    public void recordingReportsItsFilePath() throws Exception {
        List<String> paths = new ArrayList<>();
        player.setOnPOLARISReorderListener((mp, what, arg1, path) -> {
            // Only mux file-path callbacks are kept, so other reorder events cannot break the
            // single-path check.
            if (what == POLARISMediaPlayer.POLARIS_MP4_MUX_FILEPATH) paths.add(path);
        });
        play();
        File file = new File(tmp.getRoot(), "rec.mp4");

        assertTrue(player.recordStart(file.getPath(), true, false, 0, 0));
        assertTrue(player.recordStop());
        // The path callback arrives through the main looper, so it is idled after recordStop.
        ShadowLooper.idleMainLooper();

        assertEquals(List.of(file.getPath()), paths);
        assertTrue(file.exists());
    }
}
