package org.webrtc.rtcx.polarisrtcsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.Bitmap;

import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class POLARISRtcChanModuleTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();

    /** A context that records each callback as {name, args...}. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode") ? 0 : "recorder";
            }
            Object[] call = new Object[1 + (args == null ? 0 : args.length)];
            call[0] = m.getName();
            if (args != null) System.arraycopy(args, 0, call, 1, args.length);
            calls.add(call);
            return null;
        });
    }

    private Object[] next(String name) throws InterruptedException {
        Object[] call;
        do {
            call = calls.poll(5, TimeUnit.SECONDS);
        } while (call != null && !call[0].equals(name));
        return call;
    }

    @Test
    public void playChannelReportsConnectedThenPlaying() throws Exception {
        POLARISRtcChanModule channel = new POLARISRtcChanModule(app, 1, 1, 0, 0, 1280, 720, 15, 0, "strategy", "", 0L, 0L, "mid", false);
        channel.setContext(recorder(POLARISRtcChanModule.POLARISChanCtxRtc.class));

        assertEquals(0, channel.start(new POLARISRtcConfigOfStrmChn()));

        assertArrayEquals(new Object[] {"OnStatus", POLARISRtcChanModule.POLARIS_RTC_CONNECT_SUCCESS, "P2P"}, next("OnStatus"));
        assertArrayEquals(new Object[] {"OnStatus", POLARISRtcChanModule.POLARIS_RTC_SUCCESS, "P2P"}, next("OnStatus"));
        assertEquals(0, channel.stop());
        channel.release();
    }

    @Test
    public void snapshotArrivesAsBitmap() throws Exception {
        POLARISRtcChanModule channel = new POLARISRtcChanModule(app, 1, 1, 0, 0, 1280, 720, 15, 0, "strategy", 0L, 0L, "mid", false);
        channel.setContext(recorder(POLARISRtcChanModule.POLARISChanCtxRtc.class));
        channel.start(new POLARISRtcConfigOfStrmChn());

        assertEquals(0, channel.takeSnapshot(false));

        Bitmap shot = (Bitmap) next("OnSnapshotTaken")[1];
        assertEquals(320, shot.getWidth());
        assertEquals(180, shot.getHeight());
        channel.release();
    }

    @Test
    public void streamChannelGivesAHandleAndReportsConnected() throws Exception {
        POLARISRtStreamChanModule stream = new POLARISRtStreamChanModule(app, 1, 1, 0, 0, 640, 360, 15, 0, "stun:turn", "512", 1);
        stream.setContext(recorder(POLARISRtStreamChanModule.POLARISChanCtxRtc.class));
        assertNotEquals(0L, stream.getHandle());

        assertEquals(0, stream.start(new POLARISRtcConfigOfStrmChn()));

        assertArrayEquals(new Object[] {"OnStatus", POLARISRtStreamChanModule.POLARIS_RTC_CONNECT_SUCCESS, "P2P"}, next("OnStatus"));
        stream.release();
        assertEquals(0L, stream.getHandle());
    }
}
