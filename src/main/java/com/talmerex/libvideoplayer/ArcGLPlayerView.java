/*
 * A FrameLayout that owns a native-backed ArcPlayer and an ArcGLRender. Encoded audio and video
 * packets pass through the view to the player, and each packet also updates sliding-window fps and
 * bitrate figures. The player is started automatically once it reports PREPARED. The render target
 * exists only after setPipelineId supplies a positive id: initRender then registers a new
 * SurfaceTexture with ArcOesBridge under that id. The texture is also given to the player.
 */
package com.talmerex.libvideoplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class ArcGLPlayerView extends FrameLayout {
    /**
     * Number of most recent packets, audio and video together, used for the fps and bitrate
     * figures.
     */
    private static final int WINDOW_SIZE = 60;
    private ArcGLRender arcGLRender;
    private ArcPlayer arcPlayer;
    private long bitrate;
    private GestureDetector gestureDetector;
    private boolean isVR360;
    private ScaleGestureDetector scaleGestureDetector;
    public static final String TAG = "ArcGLPlayerView";
    public static final float MIN_SCALE_FACTOR = 1.0f;
    public static final float MAX_SCALE_FACTOR = 4.0f;
    private long fps = 0;
    private boolean isRenderBySelf = false;
    /**
     * This queue and frameBitestamps are parallel: entries are offered and polled together, so the
     * nth time belongs to the nth byte count.
     */
    private final Queue<Long> frameTimestamps = new LinkedList();
    private final Queue<Integer> frameBitestamps = new LinkedList();
    private int mPipeId = -1;
    private float scaleFactor = 1.0f;
    private float translationX = 0.0f;
    private float translationY = 0.0f;

    public ArcGLPlayerView(Context context) {
        this(context, null);
    }

    public ArcGLPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcGLPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Example: 60 packets spanning 2000 ms give fps = 59 * 1000 / 2000 = 29. If each packet is
     * 5000 bytes, bitrate = 300000 * 8 * 1000 / 2000 = 1,200,000 bits per second. With fewer than
     * two samples, or no elapsed time, the previous values stay.
     */
    private void fpsBites(byte[] bytes) {
        long timestamp = System.currentTimeMillis();
        this.frameTimestamps.offer(Long.valueOf(timestamp));
        this.frameBitestamps.offer(Integer.valueOf(bytes.length));
        while (this.frameTimestamps.size() > WINDOW_SIZE) {
            this.frameTimestamps.poll();
            this.frameBitestamps.poll();
        }
        if (this.frameTimestamps.size() < 2) {
            return;
        }
        Long oldestTimestamp = this.frameTimestamps.peek();
        long timeDiff = timestamp - oldestTimestamp.longValue();
        // Packets stamped in the same millisecond would divide by zero.
        if (timeDiff <= 0) {
            return;
        }
        // N timestamps span N - 1 intervals, hence size() - 1.
        this.fps = (long) (((this.frameTimestamps.size() - 1) * 1000.0d) / timeDiff);
        this.bitrate = (long) (((getTotalFrameBytes() * 8) * 1000.0d) / timeDiff);
    }

    private void init() {
        ArcPlayer arcPlayer = new ArcPlayer();
        this.arcPlayer = arcPlayer;
        arcPlayer.setOption("hwaccel", "1");
        this.arcPlayer.setStateListener(new ArcPlayer.StateListener() {
            @Override
            public void onStateChanged(int what, int arg1) {
                // Calls play() as soon as the player reports PREPARED; the callback runs on the
                // thread of the player's Handler.
                if (what == ArcPlayer.PLAYER_STATE_PREPARED) {
                    ArcGLPlayerView.this.arcPlayer.play();
                }
            }
        });
        // During construction isVR360 still has its default value false, so this always sends
        // false.
        this.arcPlayer.setVR360(this.isVR360);
        // mPipeId is still -1 while the view is being built, so this call only logs and returns.
        // The render is really created later by setPipelineId.
        initRender();
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (ArcGLPlayerView.this.scaleGestureDetector != null) {
                    ArcGLPlayerView.this.scaleGestureDetector.onTouchEvent(event);
                }
                if (ArcGLPlayerView.this.gestureDetector != null) {
                    ArcGLPlayerView.this.gestureDetector.onTouchEvent(event);
                }
                // Returns true so that every touch is consumed by this view.
                return true;
            }
        });
    }

    public void addAudioByte(String codec, int frameRate, int channels, byte[] bytes, long timestamp) {
        if (this.arcPlayer == null) {
            return;
        }
        // Stream info is sent again for every packet, before that packet is queued.
        this.arcPlayer.setAudioStreamInfo(codec, frameRate, channels);
        this.arcPlayer.addAudioBytePacket(bytes, timestamp);
        // Audio packets count towards fps and bitrate too, as video packets do.
        fpsBites(bytes);
    }

    public void addVideoByte(String codec, byte[] bytes, long timestamp) {
        if (this.arcPlayer == null) {
            return;
        }
        this.arcPlayer.setCodecName(codec);
        this.arcPlayer.addVideoBytePacket(bytes, timestamp);
        fpsBites(bytes);
    }

    public ArcGLRender getArcGLRender() {
        return this.arcGLRender;
    }

    public ArcPlayer getArcPlayer() {
        return this.arcPlayer;
    }

    public long getBitrate() {
        return this.bitrate;
    }

    public String getCodecName() {
        ArcPlayer arcPlayer = this.arcPlayer;
        return arcPlayer != null ? arcPlayer.getCodecName() : "";
    }

    public long getFps() {
        return this.fps;
    }

    public int getTextureId() {
        return 0;
    }

    /**
     * The sum is kept in a long, so large windows cannot overflow int.
     */
    public long getTotalFrameBytes() {
        long bytesCount = 0;
        Iterator<Integer> it = this.frameBitestamps.iterator();
        while (it.hasNext()) {
            int bytes = it.next().intValue();
            bytesCount += bytes;
        }
        return bytesCount;
    }

    public int getVideoHeight() {
        ArcPlayer arcPlayer = this.arcPlayer;
        if (arcPlayer == null) {
            return 0;
        }
        return arcPlayer.getVideoHeight();
    }

    public int getVideoWidth() {
        ArcPlayer arcPlayer = this.arcPlayer;
        if (arcPlayer == null) {
            return 0;
        }
        return arcPlayer.getVideoWidth();
    }

    public void initRender() {
        Log.e(TAG, "initRender");
        // Ids of zero or below are treated as unset.
        if (this.mPipeId <= 0) {
            Log.e(TAG, "initRender: mPipeId 未设置，先调用 setPipelineId 再 initRender");
            return;
        }
        ArcGLRender oldRender = this.arcGLRender;
        // The new texture replaces the one that ArcGLRender creates in its own constructor.
        SurfaceTexture surfaceTexture = new SurfaceTexture(0, false);
        ArcGLRender arcGLRender = new ArcGLRender();
        this.arcGLRender = arcGLRender;
        arcGLRender.setSurfaceTexture(surfaceTexture);
        ArcOesBridge.nativeSetSurfaceTexture(this.mPipeId, surfaceTexture);
        this.arcPlayer.setGLSurface(this.arcGLRender.getSurface(), 0);
        // The previous render is released only after the new texture has been registered with the
        // bridge and the player.
        if (oldRender != null) {
            oldRender.release();
        }
    }

    public boolean isVR360() {
        return this.isVR360;
    }

    public void release() {
        Log.e(TAG, "release");
        if (this.arcPlayer == null) {
            return;
        }
        this.arcPlayer.release();
        if (this.arcGLRender != null) {
            this.arcGLRender.release();
        }
        // Nulling the player turns later feed, start and stop calls into no-ops.
        this.arcPlayer = null;
    }

    public void releaseRender() {
        int pipeId = this.mPipeId;
        if (pipeId > 0) {
            // Only clears the bridge's entry for this pipeline; the ArcGLRender and its texture
            // are left untouched.
            ArcOesBridge.nativeClearSurfaceTexture(pipeId);
        }
    }

    public void setPipelineId(int pipeId) {
        this.mPipeId = pipeId;
        Log.i(TAG, "setPipelineId = " + pipeId);
        initRender();
    }

    public void setRenderBySelf(boolean isRenderBySelf) {
        this.isRenderBySelf = isRenderBySelf;
    }

    public void setVR360(boolean isVr360) {
        this.isVR360 = isVr360;
        // Switching mode resets panning: both translations and the player's touch offset go back
        // to zero before the new mode is applied.
        this.translationX = 0.0f;
        this.translationY = 0.0f;
        ArcPlayer arcPlayer = this.arcPlayer;
        if (arcPlayer != null) {
            arcPlayer.handleTouchEvent(0.0f, 0.0f);
            this.arcPlayer.setVR360(isVr360);
        }
    }

    public void start() {
        Log.e(TAG, "start");
        if (this.arcPlayer == null) {
            return;
        }
        this.arcPlayer.start();
    }

    public void stop() {
        Log.e(TAG, "stop");
        if (this.arcPlayer == null) {
            return;
        }
        // close() ends the native stream but keeps the player object, unlike release(), which
        // discards it.
        this.arcPlayer.close();
    }
}
