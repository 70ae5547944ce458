/*
 * Wraps a native image-stitching object: each instance creates it during field initialization,
 * keeps its handle in muLongPtr, and passes that handle to the native calls that set field-of-view
 * values, stitch a bitmap array and return the angle point string. The native object is deleted in
 * finalize. getAngle is the exception, calling native code without the handle but possibly using
 * the handle-based point string.
 */
package com.ixleto.PicStitch;

import android.graphics.Bitmap;

public class POLARISPicStitch {
    private static final String strVersion = "1.4.0.54";
    /**
     * Runs before any constructor body, so the handle exists as soon as the object does.
     */
    private long muLongPtr = createPicStitchNative();

    public static String getVersion() {
        return strVersion;
    }

    private native long createPicStitchNative();

    private native void deletePicStitchNative(long ptr);

    private native String getAngleArrayStringNative(long ptr);

    private native int getAngleNative(int i, float x, float y, float viewWidth, float viewHeight, String anglePoints, AngleResult result);

    private native Bitmap getStitchBitmapWithBitmapsNative(long ptr, Bitmap[] bitmaps);

    private native void setPicStitchParamNative(long ptr, float hfov, float vfov);

    static {
        // Loaded once when the class initializes, so every native method here is bound before
        // first use.
        System.loadLibrary("polarisPicStitch");
    }

    @Override
    public void finalize() {
        deletePicStitchNative(this.muLongPtr);
    }

    public String getAnglePointArrayString() {
        return getAngleArrayStringNative(this.muLongPtr);
    }

    public int getAngle(int i, float x, float y, float viewWidth, float viewHeight, String anglePoints, AngleResult result) {
        // A null or zero-length point string falls back to the string the native object supplies,
        // so callers need not fetch it first.
        if (anglePoints == null || anglePoints.length() == 0) {
            anglePoints = getAngleArrayStringNative(this.muLongPtr);
        }
        return getAngleNative(i, x, y, viewWidth, viewHeight, anglePoints, result);
    }

    public Bitmap getStitchBitmapWithBitmaps(Bitmap[] bitmaps) {
        return getStitchBitmapWithBitmapsNative(this.muLongPtr, bitmaps);
    }

    public void setPicStitchParam(float hfov, float vfov) {
        setPicStitchParamNative(this.muLongPtr, hfov, vfov);
    }

    public static class AngleResult {
        public float angleValue = 0.0f;
    }
}
