/*
 * Runs POLARISStream2Mp4 on a file in a temporary folder and collects the listener calls it makes
 * in a blocking queue, in arrival order. A run goes create with a listener, then an output folder,
 * then start. Each expected call is taken with poll and a five-second timeout, so a missing call
 * fails the test instead of hanging it.
 */
package com.ixleto.Stream2Mp4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class POLARISStream2Mp4Test {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each listener callback appends its kind and arguments as one array, so a call can be
     * compared whole and in order.
     */
    private final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();

    private final POLARISStream2Mp4.PolarisStream2Mp4Listener listener = new POLARISStream2Mp4.PolarisStream2Mp4Listener() {
        @Override
        public void onInfo(int what, String msg) {
            calls.add(new Object[] {"info", what, msg});
        }

        @Override
        public void onError(int errorCode) {
            calls.add(new Object[] {"error", errorCode});
        }

        @Override
        public void onFilePath(String filePath) {
            calls.add(new Object[] {"path", filePath});
        }

        @Override
        public void onProgress(long progressMs, boolean isFinal) {
            calls.add(new Object[] {"progress", progressMs, isFinal});
        }
    };

    @Test
    public void savesTheTimelineAndReportsPathAndProgress() throws Exception {
        POLARISStream2Mp4 converter = new POLARISStream2Mp4(0, "");
        assertTrue(converter.create(listener));
        assertTrue(converter.setPath(tmp.getRoot().getPath()));
        assertTrue(converter.setBaseFileName("clip"));

        // These bytes are written to in.h264 and later expected unchanged in clip.mp4.
        byte[] h264 = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1f, 0, 0, 0, 1, 0x65, (byte) 0x88};
        File input = tmp.newFile("in.h264");
        Files.write(input.toPath(), h264);

        assertTrue(converter.start(input.getPath(), new long[] {1, 1000, 61000}, true, false, 0, 0));

        // The output file is the base name set above plus .mp4, inside the folder given to
        // setPath.
        File file = new File(tmp.getRoot(), "clip.mp4");
        assertArrayEquals(new Object[] {"path", file.getPath()}, calls.poll(5, TimeUnit.SECONDS));
        // The final progress of 60000 ms matches the span from 1000 to 61000 in the timeline
        // passed to start.
        assertArrayEquals(new Object[] {"progress", 60000L, true}, calls.poll(5, TimeUnit.SECONDS));
        assertArrayEquals(h264, Files.readAllBytes(file.toPath()));
        assertTrue(converter.stop());
        // A second stop returns false, so stop succeeds only once per run.
        assertFalse(converter.stop());
        converter.destroy();
    }

    @Test
    public void aMissingInputIsRefused() throws Exception {
        POLARISStream2Mp4 converter = new POLARISStream2Mp4(0, "");
        converter.create(listener);
        converter.setPath(tmp.getRoot().getPath());

        // setBaseFileName is not called here, so the check below looks for stream2mp4.mp4 in the
        // output folder.
        converter.start(new File(tmp.getRoot(), "missing.h264").getPath(), new long[] {1, 0, 1000}, true, false, 0, 0);

        assertEquals("error", calls.poll(5, TimeUnit.SECONDS)[0]);
        assertFalse(new File(tmp.getRoot(), "stream2mp4.mp4").exists());
        converter.destroy();
    }

    @Test
    public void createFailsOnAZeroHandleAndLaterCallsDoNothing() {
        POLARISStream2Mp4 converter = new POLARISStream2Mp4(0, "");

        // Unlike the other tests, create gets a null listener here and must throw; setPath and
        // stop then both return false.
        assertThrows(IllegalStateException.class, () -> converter.create(null));
        assertFalse(converter.setPath(tmp.getRoot().getPath()));
        assertFalse(converter.stop());
    }
}
