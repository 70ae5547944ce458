/*
 * Shows encoded video in a centred SurfaceView inside this FrameLayout, using an ArcPlayer that
 * renders into the view's surface, and lets the user pinch-zoom and drag the picture. The player
 * is created lazily by whichever comes first: the first packet or the creation of the surface.
 * Both paths install a listener that starts playback and refits the surface to the video's aspect
 * ratio once the player reports it is prepared. Touch events go through a scale detector and a
 * scroll detector, which update shared scale and translation fields that are clamped and then
 * applied to the SurfaceView. Every packet also updates a sliding-window estimate of frame rate
 * and bitrate.
 */
package com.talmerex.libvideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.LinkedList;
import java.util.Queue;

public class ArcPlayerView extends FrameLayout implements SurfaceHolder.Callback {

    public static final String TAG = "ArcPlayerView";
    /**
     * Upper bound for pinch zoom; MIN_SCALE_FACTOR of 1 keeps the picture from shrinking below its
     * fitted size.
     */
    public static final float  MAX_SCALE_FACTOR = 4.0f;
    public static final float  MIN_SCALE_FACTOR = 1.0f;

    private SurfaceHolder        surfaceHolder;
    private SurfaceView          surfaceView;
    private ArcPlayer            arcPlayer;
    private ScaleGestureDetector scaleGestureDetector;
    private GestureDetector      gestureDetector;
    /**
     * Current zoom, shared by both gesture listeners; it stays within
     * MIN_SCALE_FACTOR..MAX_SCALE_FACTOR and is forced back to 1 with zero translation whenever it
     * falls to 1.
     */
    private float                scaleFactor = 1.0f;
    /**
     * Pan offset in pixels applied to the SurfaceView, held within plus or minus half of the
     * zoomed overflow by constrainTranslation.
     */
    private float                translationX;
    private float                translationY;
    /**
     * Counted in packets, not milliseconds: the estimates cover the last 60 packets, whatever time
     * they span.
     */
    private static final int              WINDOW_SIZE      = 60;   // 窗口大小
    /**
     * Arrival times and byte sizes are queued in lockstep, so the nth entry of each queue
     * describes the same packet.
     */
    private final        Queue<Long>      frameTimestamps  = new LinkedList<>();
    private final        Queue<Integer>   frameBitestamps  = new LinkedList<>();
    /**
     * Both hold the latest estimate from fpsBites and stay 0 until at least two packets have
     * arrived at different wall-clock times.
     */
    private              long             fps              = 0;
    private              long             bitrate          = 0;

    public ArcPlayerView(Context context) {
        this(context, null);
    }

    /**
     * Uses the video size reported by the player; does nothing before a player exists.
     */
    public void resizeDisplayView() {
        if (arcPlayer != null) {
            resizeDisplayView(arcPlayer.getVideoWidth(), arcPlayer.getVideoHeight());
        }
    }

    public ArcPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Fits the surface inside the view while keeping the video's aspect ratio. A relatively wider
     * video takes the full width: a 1080x1920 view with 1920x1080 video gives 1080x607. Otherwise
     * the video takes the full height: a 1920x1080 view with 640x480 video gives 1440x1080.
     */
    public void resizeDisplayView(int videoWidth, int videoHeight) {
        // Skips unknown video sizes and any call made before init has created the surface.
        if (videoWidth <= 0 || videoHeight <= 0 || surfaceView == null) {
            return;
        }
        int viewWidth    = getWidth();
        int viewHeight   = getHeight();
        float viewRatio = ((float) viewWidth) / ((float) viewHeight);
        float videoRatio = ((float) videoWidth) / ((float) videoHeight);
        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
        if (viewRatio <= videoRatio) {
            layoutParams.width = viewWidth;
            layoutParams.height = (int) (((float) viewWidth) / videoRatio);
        } else {
            layoutParams.width = (int) (((float) viewHeight) * videoRatio);
            layoutParams.height = viewHeight;
        }
        // Changing the layout params alone does not re-measure; requestLayout makes the new size
        // take effect.
        surfaceView.requestLayout();
    }


    /**
     * Clamping runs before the setters so the view never shows an out-of-range offset; the log
     * line runs on every gesture step.
     */
    private void applyTransformation() {
        if (surfaceView != null) {
            constrainTranslation();
            surfaceView.setScaleX(scaleFactor);
            surfaceView.setScaleY(scaleFactor);
            surfaceView.setTranslationX(translationX);
            surfaceView.setTranslationY(translationY);
        }
        Log.d(TAG, String.format("applyTransformation: scaleFactor :%s  translationX:%s  translationY:%s", scaleFactor, translationX, translationY));
    }


    /**
     * Scaling pivots around the surface's centre by default, so the zoomed picture overflows the
     * view by half the excess on each side, and panning is limited to that half. Example: a
     * surface 1080 wide at scale 2 is 2160 wide; in a view 1080 wide, translationX is clamped to
     * -540..540.
     */
    private void constrainTranslation() {
        // At no zoom there is nothing to pan, so any leftover offset is cleared.
        if (scaleFactor <= 1.0f) {
            scaleFactor = 1.0f;
            translationX = 0;
            translationY = 0;
            return;
        }

        int viewWidth = this.getWidth();
        int viewHeight = this.getHeight();
        int videoWidth = surfaceView.getWidth();
        int videoHeight = surfaceView.getHeight();

        // Before the surface is laid out its size is 0 and no bounds can be computed, so the
        // offset is left as it is.
        if (videoWidth <= 0 || videoHeight <= 0)
            return;

        float scaledVideoWidth = videoWidth * scaleFactor;
        float scaledVideoHeight = videoHeight * scaleFactor;

        float maxTranslateX = Math.max(0, (scaledVideoWidth - viewWidth) / 2);
        float maxTranslateY = Math.max(0, (scaledVideoHeight - viewHeight) / 2);

        translationX = Math.max(-maxTranslateX, Math.min(maxTranslateX, translationX));
        translationY = Math.max(-maxTranslateY, Math.min(maxTranslateY, translationY));
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The detector reports the change since the previous event, so factors are multiplied:
            // 1.5 then 3 gives 4.5, which is clamped to 4.
            scaleFactor *= detector.getScaleFactor();
            scaleFactor = Math.max(MIN_SCALE_FACTOR, Math.min(scaleFactor, MAX_SCALE_FACTOR));
            applyTransformation();
            return true;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Dragging pans only while zoomed; at scale 1 constrainTranslation would reset the
            // offset anyway.
            if (scaleFactor > 1.0f) {
                // distanceX and distanceY are the previous position minus the current one, so
                // subtracting them moves the picture with the finger.
                translationX -= distanceX;
                translationY -= distanceY;
                applyTransformation();
            }
            return true;
        }
    }


    private void init() {
        surfaceView = new SurfaceView(getContext());
        surfaceHolder = surfaceView.getHolder();
        surfaceView.getHolder()
                .addCallback(this);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(surfaceView, layoutParams);
        scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        gestureDetector = new GestureDetector(getContext(), new GestureListener());
        // Each event goes to both detectors so pinch and drag are recognised from the same stream;
        // returning true claims the gesture so the following move events keep arriving.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                scaleGestureDetector.onTouchEvent(motionEvent);
                gestureDetector.onTouchEvent(motionEvent);
                return true;
            }
        });
    }


    // 添加视频数据包
    public void addVideoByte(String codecName, byte[] byteStream, long ts) {
        // Creates the player on the first packet if surfaceCreated has not done so already,
        // attaching whatever surface the holder currently gives; surfaceCreated attaches the
        // surface again when it is created.
        if (arcPlayer == null) {
            arcPlayer = new ArcPlayer();
            // Requests hardware-accelerated decoding.
            arcPlayer.setOption("hwaccel", "1");
            if (surfaceHolder != null) {
                final Surface surface = surfaceHolder.getSurface();
                arcPlayer.setSurface(surface);
            }
            arcPlayer.setStateListener(new ArcPlayer.StateListener() {
                @Override
                public void onStateChanged(int newState, int error) {
                    // Playback starts and the surface is refitted only once the player is
                    // prepared, so the refit uses the player's video size at that point.
                    if (newState == ArcPlayer.PLAYER_STATE_PREPARED) {
                        arcPlayer.play();
                        resizeDisplayView();
                    }
                }
            });
        }
        // The codec name is set again on every packet, so a change between packets is passed on to
        // the player.
        arcPlayer.setCodecName(codecName);
        arcPlayer.addVideoBytePacket(byteStream, ts);
        // Statistics count every packet passed in, timed by arrival on the wall clock rather than
        // by ts.
        fpsBites(byteStream);
    }

    public long getBitrate() {
        return bitrate;
    }

    public String getCodecName() {
        // Returns an empty string when no player exists yet.
        return arcPlayer != null ? arcPlayer.getCodecName() : "";
    }

    public long getFps() {
        return fps;
    }

    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    /**
     * Sums the byte sizes of the packets still in the window, at most WINDOW_SIZE of them.
     */
    public long getTotalFrameBytes() {
        long totalBytes = 0;
        for (int l : frameBitestamps) {
            totalBytes += l;
        }
        return totalBytes;
    }

    public int getVideoHeight() {
        if (arcPlayer == null) {
            return 0;
        }
        return arcPlayer.getVideoHeight();
    }

    public int getVideoWidth() {
        if (arcPlayer == null) {
            return 0;
        }
        return arcPlayer.getVideoWidth();
    }

    /**
     * Releases and drops the player, so the next packet or surface creation builds a fresh one
     * with a new listener.
     */
    public void release() {
        ArcPlayer arcPlayer = this.arcPlayer;
        if (arcPlayer == null) {
            return;
        }
        arcPlayer.release();
        this.arcPlayer = null;
    }

    /**
     * Closes the player but keeps the instance, unlike release.
     */
    public void stop() {
        ArcPlayer arcPlayer = this.arcPlayer;
        if (arcPlayer == null) {
            return;
        }
        arcPlayer.close();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Same lazy creation as in addVideoByte, for when the surface exists before any packet has
        // arrived.
        if (arcPlayer == null) {
            arcPlayer = new ArcPlayer();
            arcPlayer.setOption("hwaccel", "1");
            arcPlayer.setStateListener(new ArcPlayer.StateListener() {
                @Override
                public void onStateChanged(int newState, int error) {
                    if (newState == ArcPlayer.PLAYER_STATE_PREPARED) {
                        arcPlayer.play();
                        resizeDisplayView();
                    }
                }
            });
        }
        // Hands the current surface to the player, whether the player was just created or already
        // existed.
        if (surfaceHolder != null) {
            final Surface  surface = surfaceHolder.getSurface();
            arcPlayer.setSurface(surface);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaches the surface but keeps the player, so the player can take a new surface in a
        // later surfaceCreated.
        ArcPlayer arcPlayer = this.arcPlayer;
        if (arcPlayer != null) {
            arcPlayer.setSurface(null);
        }
    }

    private void fpsBites(byte[] byteStream) {
        // 获取当前时间戳（毫秒级）
        long currentTime = System.currentTimeMillis();

        // 将当前时间戳加入队列
        frameTimestamps.offer(currentTime);
        // Queued together with the timestamp so both queues keep the same length.
        frameBitestamps.offer(byteStream.length);

        // 维护窗口大小
        while (frameTimestamps.size() > WINDOW_SIZE) {
            frameTimestamps.poll();
            frameBitestamps.poll();
        }

        // 动态计算 FPS
        if (frameTimestamps.size() < 2) {
            // 如果数据点不足两个，无法计算 FPS
            return;
        }

        // 获取窗口的总时间
        long windowDuration = currentTime - frameTimestamps.peek();

        // 防止除以 0
        if (windowDuration <= 0) {
            // Leaves the previous fps and bitrate unchanged.
            return;
        }

        // 计算 FPS
        double calculatedFps = (frameTimestamps.size() - 1) * 1000.0 / windowDuration;
        // n timestamps bound n-1 intervals, so 60 packets spanning 1180 ms give 59 * 1000 / 1180 =
        // 50 after truncation.
        fps = (long) calculatedFps;

        // 计算比特率
        long totalBytes = getTotalFrameBytes();
        long bitsReceived = totalBytes * 8;
        // Bits per second over the same span: 60 packets of 5000 bytes over 1180 ms is 2,400,000
        // bits, giving 2,033,898 bit/s.
        double calculatedBitrate = bitsReceived * 1000.0 / windowDuration;
        bitrate = (long) calculatedBitrate;
    }
}
