package com.prilevik.tobauthlib;

import android.net.Uri;

/**
 * Where the headset's authorisation provider answers: the activation row (column ENABLE) and the
 * "featureAuth" call.
 */
public final class AuthDataContent {
    public static final String AUTHORITY = "com.prilevik.tobauthlib.provider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/auth");

    public static final String[] PROJECTIONS = {"ENABLE"};
}
