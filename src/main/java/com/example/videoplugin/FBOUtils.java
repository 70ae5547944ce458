package com.example.videoplugin;

import android.util.Log;

/**
 * Logging helper of the video plug-in.
 */
public class FBOUtils {
    private static final String TAG = "VideoPlugin";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
