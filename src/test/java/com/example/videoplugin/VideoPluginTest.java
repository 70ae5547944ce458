/*
 * Exercises VideoPlugin against Robolectric's MediaPlayer shadow: start must give ArcOesBridge a
 * surface texture and begin looped playback, a frame callback raises the update flag that
 * updateTexture clears, and release ends the player. The second test checks getTransform before
 * any frame has arrived.
 */
package com.example.videoplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoPluginTest {
    private final VideoPlugin plugin = new VideoPlugin(Robolectric.buildActivity(Activity.class).setup().get());

    @Test
    public void startPlaysIntoTheBridgeAndFramesAreLatched() {
        MediaPlayer[] player = new MediaPlayer[1];
        // Every data source reports a 10,000 ms duration and no preparation delay, so the player
        // can prepare and play without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000, 0));
        // The one-element array lets the lambda hand back the MediaPlayer the plugin creates.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);

        plugin.start(3, 640, 360);
        ShadowLooper.idleMainLooper();
        assertTrue(ArcOesBridge.nativeHasSurfaceTexture());
        assertTrue(player[0].isPlaying());
        assertTrue(player[0].isLooping());

        plugin.onFrameAvailable(null);
        assertTrue(plugin.isUpdateFrame());
        plugin.updateTexture();
        assertFalse(plugin.isUpdateFrame());

        plugin.release();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
        // The bridge's surface texture is cleared here so it does not carry over into later tests.
        ArcOesBridge.nativeClearSurfaceTexture();
        assertFalse(ArcOesBridge.nativeHasSurfaceTexture());
    }

    @Test
    public void transformIsZeroBeforeTheFirstFrameAndShortArraysAreLeftAlone() {
        float[] m = new float[16];
        Arrays.fill(m, 1f);
        plugin.updateTexture();
        plugin.getTransform(m);
        assertArrayEquals(new float[16], m, 0f);

        float[] shortArray = {1f, 2f};
        plugin.getTransform(shortArray);
        assertArrayEquals(new float[] {1f, 2f}, shortArray, 0f);
    }
}
