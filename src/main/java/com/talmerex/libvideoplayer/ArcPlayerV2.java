/*
 * Simpler native front: init creates a native instance for a path or URL with a rotate flag, and
 * reports success when the returned handle is non-zero. decodeFrame feeds it raw buffers, and stop
 * ends it and zeroes the handle. The Surface is only kept in a Java field.
 */
package com.talmerex.libvideoplayer;

import android.view.Surface;

public class ArcPlayerV2 {
    public static final int CODEC_H264 = 264;
    public static final int CODEC_H265 = 265;
    private Surface surface;
    private long playerInstance = 0;

    static {
        System.loadLibrary("arcplayer");
    }

    private native void nativeDecodeFrame(long playerInstance, byte[] data, int length);

    private native String nativeGetFFmpegVersion();

    private native long nativeInit(String path, boolean rotateEnabled);

    private native void nativeStop(long playerInstance);

    public void decodeFrame(byte[] data) {
        // Null or empty buffers are skipped before any native call.
        if (data == null || data.length == 0) {
            return;
        }
        // Before init, or after stop, this passes handle 0 to native code.
        nativeDecodeFrame(this.playerInstance, data, data.length);
    }

    public String getFFmpegVersion() {
        return nativeGetFFmpegVersion();
    }

    public boolean init(String url, boolean rotateEnabled, Surface surface) {
        this.surface = surface;
        this.playerInstance = nativeInit(url, rotateEnabled);
        return this.playerInstance != 0;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void stop() {
        nativeStop(this.playerInstance);
        this.playerInstance = 0L;
    }
}
