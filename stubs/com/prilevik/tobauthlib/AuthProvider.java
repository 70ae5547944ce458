package com.prilevik.tobauthlib;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * STAND-IN for the headset's licence (activation and feature authorisation) provider that
 * AuthCheckServer queries at AuthDataContent.CONTENT_URI. It always refuses: the device reads as
 * not activated (ENABLE 0) and every feature authorisation is answered with a refusal code and no
 * token. Register it under AuthDataContent.AUTHORITY (Robolectric.setupContentProvider).
 */
public class AuthProvider extends ContentProvider {

    /** The answer to every "featureAuth" call: refused, neither 0 nor 1, so no reading takes it as granted. */
    public static final int REFUSED = -1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"ENABLE"});
        cursor.addRow(new Object[]{0});
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        result.putInt("code", REFUSED);
        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
