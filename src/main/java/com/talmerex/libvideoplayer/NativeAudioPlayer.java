package com.talmerex.libvideoplayer;

/**
 * Declares native methods that set up an audio decoder, feed it timestamped byte packets and stop
 * it.
 */
public class NativeAudioPlayer {
    public native boolean initDecoder(String codec, int w, int h);

    public native void stop();

    public native void feedAudio(byte[] data, long ts);
}
