/*
 * Drives SafPicker.pickImage end to end under Robolectric: the Unity activity starts
 * ProxyPickActivity, which asks the document picker for an image, and the test answers the picker
 * and reads the message sent back to Unity. The pick helper chains these steps, so every test
 * starts from setUp's activity and inspects only the last entry of UnityPlayer.sentMessages.
 */
package com.example.arcsafpicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SafPickerTest {
    private Activity unity;
    private ProxyPickActivity proxy;

    @Before
    public void setUp() {
        unity = Robolectric.buildActivity(Activity.class).setup().get();
        // The picker is launched from this activity, so it has to be set before each pick.
        UnityPlayer.currentActivity = unity;
    }

    /** Picks through SafPicker and answers the document picker; returns the message Unity got. */
    private String pick(int resultCode, Intent data) {
        SafPicker.pickImage("Picker", "OnPicked");
        // The proxy is built from the very intent the Unity activity started, so it sees whatever
        // SafPicker put into that intent.
        proxy = Robolectric.buildActivity(ProxyPickActivity.class, shadowOf(unity).getNextStartedActivity()).setup().get();
        Intent request = shadowOf(proxy).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        assertEquals("image/*", request.getType());
        shadowOf(proxy).receiveResult(request, resultCode, data);
        assertTrue(proxy.isFinishing());
        String[] reply = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("Picker", reply[0]);
        assertEquals("OnPicked", reply[1]);
        return reply[2];
    }

    @Test
    public void pickedImageIsCopiedAndItsPathSentToUnity() throws Exception {
        byte[] image = {1, 2, 3, 4, 5};
        Uri uri = Uri.parse("content://documents/image/1");
        // Only this URI has content registered; the error test asks for a URI that has none.
        shadowOf(unity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));

        String path = pick(Activity.RESULT_OK, new Intent().setData(uri));

        // The copy is expected in the proxy's app-specific external files folder under the fixed
        // name picked_image.png.
        assertEquals(new File(proxy.getExternalFilesDir(null), "picked_image.png").getAbsolutePath(), path);
        assertArrayEquals(image, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void cancelledOrEmptyPickRepliesCancel() {
        assertEquals("CANCEL", pick(Activity.RESULT_CANCELED, null));
        assertEquals("CANCEL", pick(Activity.RESULT_OK, new Intent()));
    }

    @Test
    public void unreadableImageRepliesError() {
        String reply = pick(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://documents/image/missing")));
        assertTrue(reply, reply.startsWith("ERROR:"));
    }
}
