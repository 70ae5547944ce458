package com.ixleto.PicStitch;

import android.graphics.Bitmap;

public class POLARISPicStitch {
    private static final String strVersion = "1.4.0.54";
    /**
     * One native instance is created per Java object as the object is built, and every call below
     * passes its handle.
     */
    private long muLongPtr = createPicStitchNative();

    public static String getVersion() {
        return strVersion;
    }

    private native long createPicStitchNative();

    private native void deletePicStitchNative(long j);

    private native String getAngleArrayStringNative(long j);

    private native int getAngleNative(int i, float f, float f2, float f3, float f4, String str, AngleResult obj);

    private native Bitmap getStitchBitmapWithBitmapsNative(long j, Bitmap[] bitmapArr);

    private native void setPicStitchParamNative(long j, float f, float f2);

    static {
        System.loadLibrary("polarisPicStitch");
    }

    @Override
    public void finalize() {
        // Frees the native instance when the object is garbage-collected. The handle is never
        // cleared, so nothing may call in after this.
        deletePicStitchNative(this.muLongPtr);
    }

    public String getAnglePointArrayString() {
        return getAngleArrayStringNative(this.muLongPtr);
    }

    public int getAngle(int i, float f, float f2, float f3, float f4, String str, AngleResult obj) {
        // A null or empty string falls back to this instance's own angle array string.
        if (str == null || str.length() == 0) {
            str = getAngleArrayStringNative(this.muLongPtr);
        }
        return getAngleNative(i, f, f2, f3, f4, str, obj);
    }

    public Bitmap getStitchBitmapWithBitmaps(Bitmap[] bitmapArr) {
        return getStitchBitmapWithBitmapsNative(this.muLongPtr, bitmapArr);
    }

    public void setPicStitchParam(float f, float f2) {
        setPicStitchParamNative(this.muLongPtr, f, f2);
    }

    public static class AngleResult {
        public float angleValue = 0.0f;
    }
}
