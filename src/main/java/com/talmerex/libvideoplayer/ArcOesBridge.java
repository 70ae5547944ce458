/*
 * Static JNI entry points that let native code store, query and clear one SurfaceTexture per
 * pipeline id. It can also read that texture's matrix and bind a texture of a given size. All the
 * bodies are native.
 */
package com.talmerex.libvideoplayer;

import android.graphics.SurfaceTexture;

public class ArcOesBridge {
    public static native long nativeGetRenderEventFunc();

    public static native void nativeGetTexMatrix(int pipeId, float[] outMatrix);

    public static native boolean nativeHasSurfaceTexture(int pipeId);

    public static native void nativeSetSurfaceTexture(int id, SurfaceTexture surfaceTexture);

    public static native void nativeSetUnityTex2D(int id, int textureId, int width, int height);

    public static native void nativeClearSurfaceTexture(int id);
}
