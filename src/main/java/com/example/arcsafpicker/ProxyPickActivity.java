/*
 * Opens the system document picker for a single image as soon as the activity is created, copies
 * the chosen content into a fixed file in the app's storage, and reports the outcome to Unity. The
 * reply goes to the object and method held in the static fields, so those fields must be set
 * before the activity starts, as SafPicker does. The activity finishes itself once it has handled
 * the result.
 */
package com.example.arcsafpicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ProxyPickActivity extends Activity {
    private static final int REQ_PICK = 1001;

    /**
     * Static and shared by all instances: starting a second pick overwrites the reply target of
     * any pick still open.
     */
    public static String sGo;
    public static String sMethod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(i, REQ_PICK);
    }

    private void copyUriToFile(Uri uri, File outFile) throws Exception {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            if (in == null) throw new Exception("openInputStream null");

            // Creates the storage directory if it does not exist yet, so the FileOutputStream can
            // open the file.
            outFile.getParentFile().mkdirs();

            try (FileOutputStream out = new FileOutputStream(outFile)) {
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                out.flush();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != REQ_PICK) {
            finish();
            return;
        }

        // Declining the picker, or getting back no URI, sends the literal reply "CANCEL" instead
        // of a path.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            UnityPlayer.UnitySendMessage(sGo, sMethod, "CANCEL");
            finish();
            return;
        }

        Uri uri = data.getData();

        try {
            File outDir = getExternalFilesDir(null);
            // Falls back to internal storage when external storage is not available.
            if (outDir == null) outDir = getFilesDir();

            // The file name is fixed, so each pick replaces the file written by the previous one.
            File outFile = new File(outDir, "picked_image.png");
            copyUriToFile(uri, outFile);

            UnityPlayer.UnitySendMessage(sGo, sMethod, outFile.getAbsolutePath());
        } catch (Throwable t) {
            // Any failure is reported as "ERROR:" followed by the message, which reads
            // "ERROR:null" when the throwable has none.
            UnityPlayer.UnitySendMessage(sGo, sMethod, "ERROR:" + t.getMessage());
        }

        finish();
    }
}
