/*
 * Drives a player view laid out at 1080x1920 with H.264 packets and hand-built touch gestures,
 * checking playback state, codec, video size, letterboxed surface size, fps and bitrate estimates,
 * and the limits on pinch-zoom and pan. A static clock advances 10 per event so event times keep
 * rising across gestures.
 */
package com.talmerex.libvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ArcPlayerViewTest {

    /** An H.264 access unit with SPS (1920x1080), PPS and an IDR slice; then a plain slice. */
    public static final byte[] KEY_FRAME = hex("000000016742c028da01e0089f95" + "0000000168ce3880" + "00000001658884000f");
    public static final byte[] FRAME = hex("00000001419a2c0102030405060708");

    /**
     * Two hex digits make one byte; an odd trailing digit is dropped, and values above 7f wrap to
     * negative bytes in the cast.
     */
    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static ArcPlayerView laidOut() {
        ArcPlayerView view = new ArcPlayerView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    @Test
    public void fedVideoPlaysLetterboxedAndReportsSizeFpsAndBitrate() throws Exception {
        ArcPlayerView view = laidOut();
        long start = System.currentTimeMillis();
        view.addVideoByte(ArcPlayer.CODEC_H264, KEY_FRAME, 0);
        // The sleeps make the ten later packets span at least 200 ms of wall time, which sets the
        // upper bounds below, while their timestamps step by 40.
        for (int i = 1; i <= 10; i++) {
            Thread.sleep(20);
            view.addVideoByte(ArcPlayer.CODEC_H264, FRAME, i * 40L);
        }
        long span = System.currentTimeMillis() - start;
        ShadowLooper.idleMainLooper();

        assertEquals(ArcPlayer.PLAYER_STATE_PLAYING, ArcPlayerProbe.lastState());
        assertEquals("H264", view.getCodecName());
        assertEquals(1920, view.getVideoWidth());
        assertEquals(1080, view.getVideoHeight());
        ViewGroup.LayoutParams surface = view.getSurfaceView().getLayoutParams();
        assertEquals(1080, surface.width);
        // Width-fit letterbox: 1920x1080 in a 1080-wide view gives 1080 * 1080 / 1920 = 607.5,
        // kept as 607.
        assertEquals(607, surface.height);
        // 11 packets over at least 200 ms and at most span ms
        long bits = (KEY_FRAME.length + 10L * FRAME.length) * 8;
        // KEY_FRAME holds 31 bytes and FRAME 15, so bits is (31 + 150) * 8 = 1448; fps must lie
        // between 10000 / span (40 for a 250 ms span) and 50, and bitrate must stay at or below
        // 1448 * 1000 / 200 = 7240.
        assertTrue(view.getFps() >= 10_000 / span && view.getFps() <= 50);
        assertTrue(view.getBitrate() >= bits * 1000 / span && view.getBitrate() <= bits * 1000 / 200);
    }

    @Test
    public void pinchZoomAndPanKeepToTheirLimits() {
        ArcPlayerView view = laidOut();
        SurfaceView surface = view.getSurfaceView();

        // Growing the gap from 300 to 4000 overshoots the allowed zoom, so the scale stops at the
        // maximum.
        pinch(view, 300, 400, 4000);
        assertEquals(ArcPlayerView.MAX_SCALE_FACTOR, surface.getScaleX(), 0f);

        drag(view, 3000, -5000);
        // The expected limits assume a maximum scale of 4 and allow half the overflow: (4320 -
        // 1080) / 2 = 1620 and -(7680 - 1920) / 2 = -2880, so the drag of 3000, -5000 is cut to
        // them.
        assertEquals((1080 * 4 - 1080) / 2f, surface.getTranslationX(), 0f);
        assertEquals(-(1920 * 4 - 1920) / 2f, surface.getTranslationY(), 0f);

        // Shrinking the gap from 1000 to 200 clamps the scale at the minimum, where the pan must
        // reset to zero.
        pinch(view, 1000, 900, 200);
        assertEquals(ArcPlayerView.MIN_SCALE_FACTOR, surface.getScaleX(), 0f);
        assertEquals(0f, surface.getTranslationX(), 0f);
        assertEquals(0f, surface.getTranslationY(), 0f);
    }

    private static long time = SystemClock.uptimeMillis();

    /** Two fingers about the centre, spread apart by each span in turn. */
    private static void pinch(View view, int... spans) {
        long down = time;
        touch(view, down, MotionEvent.ACTION_DOWN, 1, spans[0]);
        // The shifted pointer index marks the second finger as the one going down.
        touch(view, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, spans[0]);
        for (int span : spans) touch(view, down, MotionEvent.ACTION_MOVE, 2, span);
        int last = spans[spans.length - 1];
        touch(view, down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, last);
        touch(view, down, MotionEvent.ACTION_UP, 1, last);
    }

    private static void touch(View view, long down, int action, int fingers, int span) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Fingers sit symmetric about x 540, half the span on each side, so span 300 puts them
            // at 390 and 690; a one-finger event uses only the left position.
            coords[i].x = 540 + (i == 0 ? -span : span) / 2f;
            coords[i].y = 960;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        dispatch(view, MotionEvent.obtain(down, time += 10, action, fingers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void drag(View view, float dx, float dy) {
        long down = time;
        dispatch(view, MotionEvent.obtain(down, time += 10, MotionEvent.ACTION_DOWN, 540, 960, 0));
        dispatch(view, MotionEvent.obtain(down, time += 10, MotionEvent.ACTION_MOVE, 540 + dx, 960 + dy, 0));
        dispatch(view, MotionEvent.obtain(down, time += 10, MotionEvent.ACTION_UP, 540 + dx, 960 + dy, 0));
    }

    private static void dispatch(View view, MotionEvent event) {
        view.dispatchTouchEvent(event);
        // Events from obtain are pooled, so each is recycled once the view has handled it.
        event.recycle();
    }
}
