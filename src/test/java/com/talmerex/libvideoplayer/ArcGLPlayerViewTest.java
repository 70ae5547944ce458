/*
 * Checks the GL player view's life cycle: a pipeline id registers a SurfaceTexture with the
 * bridge, fed H.264 reaches the playing state with the stream's size, and releaseRender
 * unregisters the texture again.
 */
package com.talmerex.libvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ArcGLPlayerViewTest {

    @Test
    public void pipelineTextureIsRegisteredAndFedVideoPlays() {
        ArcGLPlayerView view = new ArcGLPlayerView(RuntimeEnvironment.getApplication());
        view.setPipelineId(3);
        assertTrue(ArcOesBridge.nativeHasSurfaceTexture(3));

        view.start();
        view.addVideoByte(ArcPlayer.CODEC_H264, ArcPlayerViewTest.KEY_FRAME, 0);
        // Runs the main-looper tasks posted while decoding before the state is read.
        ShadowLooper.idleMainLooper();
        assertEquals(ArcPlayer.PLAYER_STATE_PLAYING, ArcPlayerProbe.lastState());
        assertEquals(1920, view.getVideoWidth());
        assertEquals(1080, view.getVideoHeight());

        view.stop();
        // Id 3 must be gone after releaseRender alone, before release is called.
        view.releaseRender();
        assertFalse(ArcOesBridge.nativeHasSurfaceTexture(3));
        view.release();
    }
}
