/*
 * Loads the arcoesbridge native library on first use of the class and declares static JNI entry
 * points that pass a SurfaceTexture, texture details and matrix requests to native code.
 */
package com.example.videoplugin;

import android.graphics.SurfaceTexture;

public class ArcOesBridge {
    static {
        System.loadLibrary("arcoesbridge");
    }

    public static native long nativeGetRenderEventFunc();
    public static native void nativeSetUnityTex2D(int texId, int width, int height);
    public static native void nativeSetSurfaceTexture(SurfaceTexture st);
    public static native void nativeClearSurfaceTexture();
    public static native boolean nativeHasSurfaceTexture();
    /**
     * The native side fills the caller's 16-element array.
     */
    public static native void nativeGetTexMatrix(float[] out16);
}
