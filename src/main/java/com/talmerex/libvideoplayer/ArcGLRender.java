/*
 * Bridges a SurfaceTexture to the decoder. The decoder writes frames into a Surface built on the
 * texture, and the frame-available callback raises a volatile flag. updateTexture, run on the GL
 * thread that owns the texture, then latches the newest frame and copies its transform into
 * mTexMat for getTransform. setSurfaceTexture swaps in an externally created texture and rebuilds
 * the Surface around it.
 */
package com.talmerex.libvideoplayer;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ArcGLRender {
    public final float[] mTexMat = new float[16];
    /**
     * Volatile because the frame callback may fire on a different thread from the one calling
     * updateTexture.
     */
    public volatile boolean mHasPendingFrame = false;
    private Surface mSurface;
    private SurfaceTexture mSurfaceTexture;
    private final SurfaceTexture.OnFrameAvailableListener frameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            ArcGLRender.this.mHasPendingFrame = true;
        }
    };

    public interface OnSurfaceTextureListener {
        void onDrawFrame(GL10 gl10);

        void onSurfaceChanged(GL10 gl10, int width, int height);

        void onSurfaceCreated(GL10 gl10, EGLConfig config);
    }

    public ArcGLRender() {
        SurfaceTexture surfaceTexture = new SurfaceTexture(0);
        this.mSurfaceTexture = surfaceTexture;
        // Producers that do not set their own size get 2880x1440 buffers.
        surfaceTexture.setDefaultBufferSize(2880, 1440);
        this.mSurfaceTexture.setOnFrameAvailableListener(this.frameAvailableListener);
        this.mSurface = new Surface(this.mSurfaceTexture);
    }

    public Surface getSurface() {
        return this.mSurface;
    }

    public SurfaceTexture getTextureSurface() {
        return this.mSurfaceTexture;
    }

    public void getTransform(float[] outMatrix) {
        // Arrays shorter than 16 are left unchanged, with no error raised.
        if (outMatrix == null || outMatrix.length < 16) {
            return;
        }
        System.arraycopy(this.mTexMat, 0, outMatrix, 0, 16);
    }

    public boolean isUpdateFrame() {
        return this.mHasPendingFrame;
    }

    public void release() {
        Surface surface = this.mSurface;
        if (surface != null) {
            surface.release();
            this.mSurface = null;
        }
        SurfaceTexture surfaceTexture = this.mSurfaceTexture;
        if (surfaceTexture != null) {
            surfaceTexture.release();
            this.mSurfaceTexture = null;
        }
        Log.d(ArcGLPlayerView.TAG, "release");
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.mSurfaceTexture = surfaceTexture;
        // The listener moves to the new texture so the pending-frame flag keeps tracking the
        // texture actually in use.
        surfaceTexture.setOnFrameAvailableListener(this.frameAvailableListener);
        Surface surface = this.mSurface;
        if (surface != null) {
            surface.release();
        }
        this.mSurface = new Surface(surfaceTexture);
    }

    public void updateTexture() {
        if (!this.mHasPendingFrame) {
            return;
        }
        // The flag is cleared before updateTexImage. A frame arriving during the update sets it
        // again and is latched on the next call instead of being lost.
        this.mHasPendingFrame = false;
        SurfaceTexture surfaceTexture = this.mSurfaceTexture;
        if (surfaceTexture != null) {
            // updateTexImage must run on the thread whose GL context holds the texture.
            surfaceTexture.updateTexImage();
            this.mSurfaceTexture.getTransformMatrix(this.mTexMat);
        }
    }
}
