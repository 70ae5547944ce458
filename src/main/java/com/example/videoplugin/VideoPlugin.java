/*
 * Plays a looping network video stream into a SurfaceTexture and makes its frames available to a
 * render loop. start builds the SurfaceTexture and its Surface, gives the SurfaceTexture to native
 * code through ArcOesBridge, then creates the MediaPlayer that decodes into that Surface.
 * onFrameAvailable only raises a volatile flag. updateTexture, run on the thread holding the GL
 * context, clears the flag, latches the newest frame and stores its transform, which getTransform
 * copies out. release tears down the player, then the Surface, then the SurfaceTexture.
 */
package com.example.videoplugin;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;

public class VideoPlugin implements SurfaceTexture.OnFrameAvailableListener {
    private final Activity mActivity;
    private SurfaceTexture mSurfaceTexture;  // OES
    private MediaPlayer mMediaPlayer;
    private Surface mSurface;  // OES surface
    private int mOesTexId = 0;
    /**
     * Holds the transform of the last latched frame; it stays all zeros until updateTexture first
     * runs with a pending frame.
     */
    private final float[] mTexMat = new float[16];
    /**
     * Volatile because onFrameAvailable can run on a different thread from the one polling
     * isUpdateFrame and calling updateTexture.
     */
    private volatile boolean mHasPendingFrame = false;


    public VideoPlugin(Activity activity) {
        mActivity = activity;
    }

    private void initMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        // Decoded frames go into mSurface, which start creates before calling this method.
        mMediaPlayer.setSurface(mSurface);
        try {
            String url = "http://vod.aikan.miguvideo.com/88888888/16/20250727/310137763/310137763.ts/index.m3u8?fmt=ts2hls&rrsip=vod.aikan.miguvideo.com&zoneoffset=0&servicetype=0&icpid=&limitflux=-1&limitdur=-1&tenantId=8601&accountinfo=ACCOUNT_INFO_PLACEHOLDER&GuardEncType=2";

            String scheme = Uri.parse(url).getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                // 网络流（含 m3u8）
                mMediaPlayer.setDataSource(url);
            } else {
                mMediaPlayer.setDataSource(url);
            }

            mMediaPlayer.setOnPreparedListener(MediaPlayer::start);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setLooping(true);
            // Returns immediately; playback begins from the prepared callback, not here.
            mMediaPlayer.prepareAsync();

        } catch (IOException e) {
            e.printStackTrace();
            FBOUtils.log("MediaPlayer setDataSource failed: " + e);
            // The player is released and nulled so release() skips it; the Surface and
            // SurfaceTexture remain until release().
            mMediaPlayer.release();
            mMediaPlayer = null;
            return;
        }

        // Replaces the listener set above, so when preparation finishes it logs and then starts
        // playback.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                FBOUtils.log("MediaPlayer onPrepared");
                mMediaPlayer.start();
            }
        });
    }

    public int getOesTexId() {
        return mOesTexId;
    }

    public void getTransform(float[] out16) {
        // 由 SurfaceTexture 提供
        if (out16 != null && out16.length >= 16) {
            System.arraycopy(mTexMat, 0, out16, 0, 16);
        }
    }

    public boolean isUpdateFrame() {
        return mHasPendingFrame;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        mHasPendingFrame = true;
    }

    public void release() {
        FBOUtils.log("release");
        // The player is released first so it stops writing into the Surface before that Surface
        // and its SurfaceTexture are freed.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }

        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }

        // Reset so isUpdateFrame reports false after teardown.
        mHasPendingFrame = false;
    }

    public void start(int textureId, int width, int height) {
        FBOUtils.log("start, unityTextureId=" + textureId);
        // 1) 创建 OES
        mSurfaceTexture = new SurfaceTexture(0);
        mSurfaceTexture.setDefaultBufferSize(width, height);
        mSurfaceTexture.setOnFrameAvailableListener(this);
        mSurface = new Surface(mSurfaceTexture);

        // 2) 把 SurfaceTexture 交给 JNI 侧
        ArcOesBridge.nativeSetSurfaceTexture(mSurfaceTexture);
        FBOUtils.log("nativeSetSurfaceTexture done");

        initMediaPlayer();
    }

    public void updateTexture() {
        if (!mHasPendingFrame) return;
        // Cleared before latching, so a frame arriving during updateTexImage sets the flag again
        // and is picked up on the next call.
        mHasPendingFrame = false;

        if (mSurfaceTexture != null) {
            // Latches the newest frame; the matrix read next belongs to that same frame.
            mSurfaceTexture.updateTexImage();
            mSurfaceTexture.getTransformMatrix(mTexMat);
        }
    }
}
