package com.talmerex.libvideoplayer;

/**
 * Stand-in probe for the decoder library: reads back from the native stand-in
 * (stubs/native/arcplayer.c) the last player state it reported and how many frames ArcPlayerV2
 * decoded, so a run can print them.
 */
public final class ArcPlayerProbe {
    static {
        System.loadLibrary("arcplayer");
    }

    private ArcPlayerProbe() {
    }

    public static native int lastState();

    public static native int decodedFramesV2();
}
