/*
 * Drives the capture camera through configure, callback, asynchronous open, intrinsics, preview,
 * close and release, expecting 0 from each call and status 0 from the open callback within five
 * seconds.
 */
package com.ralrara.capturelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The capture camera job through PXRCamera's own declarations: each call reaches the library, and its callback comes back. */
@RunWith(RobolectricTestRunner.class)
public class PXRCameraTest {
    @Test
    public void cameraOpensAsyncThenPreviewsAndCloses() throws Exception {
        PXRCamera camera = new PXRCamera();
        CountDownLatch opened = new CountDownLatch(1);
        // Starts at -100 so that a callback which never sets it cannot pass as status 0.
        AtomicInteger openStatus = new AtomicInteger(-100);
        assertEquals(0, camera.configure(true, 30));
        // The callback is registered before openCameraAsync so that the open result has somewhere
        // to go.
        assertEquals(0, camera.setCallback(status -> {
            openStatus.set(status);
            opened.countDown();
        }));
        assertEquals(0, camera.openCameraAsync());
        assertTrue(opened.await(5, TimeUnit.SECONDS));
        assertEquals(0, openStatus.get());

        // One-element out parameter that the call fills with how many intrinsics it wrote into the
        // four-slot array.
        int[] len = new int[1];
        assertEquals(0, camera.getCameraIntrinsics(1000, 500, 90, 90, new double[4], len));
        assertEquals(4, len[0]);
        assertEquals(0, camera.startPreview(null, 0, 1000, 500));
        assertEquals(0, camera.closeCamera());
        assertEquals(0, camera.release());
    }
}
