/*
 * Checks that the V2 player view decodes only while its surface exists. Packets sent before
 * surfaceCreated are not decoded, the first packets after it bring one onPrepared, and a surface
 * that is destroyed and then created again brings a second prepare. The holder is a proxy, and the
 * counts come from the callback and ArcPlayerProbe.
 */
package com.talmerex.libvideoplayer;

import static org.junit.Assert.assertEquals;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class ArcPlayerViewV2Test {

    private static int[] countPrepared(ArcPlayerViewV2 view) {
        // A one-slot array lets the anonymous callback update a count that the caller still holds.
        int[] prepared = {0};
        view.setPlayerCallback(new ArcPlayerViewV2.PlayerCallback() {
            @Override
            public void onCompletion() {
            }

            @Override
            public void onError(int winCode, int decodeResult) {
            }

            @Override
            public void onPrepared() {
                prepared[0]++;
            }
        });
        return prepared;
    }

    // what the system hands over once the SurfaceView's surface exists
    private static SurfaceHolder holder() {
        Surface surface = new Surface(new SurfaceTexture(0));
        // Only getSurface answers; every other holder method returns null, which for a primitive
        // return type would throw NullPointerException.
        return (SurfaceHolder) Proxy.newProxyInstance(ArcPlayerViewV2Test.class.getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (p, m, a) -> m.getName().equals("getSurface") ? surface : null);
    }

    @Test
    public void decodesOnceTheSurfaceExistsAndReportsPrepared() {
        ArcPlayerViewV2 view = new ArcPlayerViewV2(RuntimeEnvironment.getApplication());
        int[] prepared = countPrepared(view);

        view.addVideoByte(ArcPlayer.CODEC_H264, ArcPlayerViewTest.KEY_FRAME, 0);
        assertEquals(0, prepared[0]);

        view.surfaceCreated(holder());
        view.addVideoByte(ArcPlayer.CODEC_H264, ArcPlayerViewTest.KEY_FRAME, 0);
        view.addVideoByte(ArcPlayer.CODEC_H264, ArcPlayerViewTest.FRAME, 40);

        assertEquals(1, prepared[0]);
        assertEquals(2, ArcPlayerProbe.decodedFramesV2());
        view.stop();
    }

    @Test
    public void surfaceRecreatedAfterBackgroundGetsANewPlayer() {
        ArcPlayerViewV2 view = new ArcPlayerViewV2(RuntimeEnvironment.getApplication());
        int[] prepared = countPrepared(view);
        SurfaceHolder holder = holder();
        view.surfaceCreated(holder);
        view.addVideoByte(ArcPlayer.CODEC_H264, ArcPlayerViewTest.KEY_FRAME, 0);

        view.surfaceDestroyed(holder);
        // Sent while the surface is gone.
        view.addVideoByte(ArcPlayer.CODEC_H264, ArcPlayerViewTest.FRAME, 40);
        view.surfaceCreated(holder);
        view.addVideoByte(ArcPlayer.CODEC_H264, ArcPlayerViewTest.KEY_FRAME, 80);

        assertEquals(2, prepared[0]);
        // The expected 1 rather than 2 means the count covers only the player built for the new
        // surface, not the key frame the first player decoded.
        assertEquals(1, ArcPlayerProbe.decodedFramesV2());
        view.stop();
    }
}
