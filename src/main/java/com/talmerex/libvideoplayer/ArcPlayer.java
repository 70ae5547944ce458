/*
 * Java front for a native player instance, identified by the handle returned from nativeInit. Each
 * public method passes that handle to a native counterpart. The private on* methods post their
 * arguments to a Handler, which then calls the registered listener on its looper thread. Teardown
 * runs in this order: drop pending messages, close the stream, stop the executor, then free the
 * native instance and zero the handle.
 */
package com.talmerex.libvideoplayer;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ArcPlayer {
    public static final String AUDIO_CODEC_ID_AAC = "AAC";
    public static final String AUDIO_CODEC_ID_G711A = "G711A";
    public static final String AUDIO_CODEC_ID_G711U = "G711U";
    public static final String AUDIO_CODEC_ID_G726 = "G726";
    public static final String AUDIO_CODEC_ID_OPUS = "OPUS";
    public static final String CODEC_H264 = "H264";
    public static final String CODEC_H265 = "H265";
    public static final String CODEC_MPEG2VIDEO = "MPEG2VIDEO";
    public static final String CODEC_MPEG4 = "MPEG4";
    public static final String CODEC_VP8 = "VP8";
    public static final String CODEC_VP9 = "VP9";
    public static final int ERROR_AUDIO_DECODE = -1002;
    public static final int ERROR_DROP_FRAME = -1007;
    public static final int ERROR_OPEN_FAILED = -1000;
    public static final int ERROR_OPEN_TIMEOUT = -1004;
    public static final int ERROR_READ_TIMEOUT = -1005;
    public static final int ERROR_SEEK_FAILED = -1001;
    public static final int ERROR_SEEK_TIMEOUT = -1006;
    public static final int ERROR_UNKNOW = -1;
    public static final int ERROR_VIDEO_DECODE = -1003;
    public static final int MESSAGE_OPEN_SUCCESS = 1000;
    /**
     * These what codes are the only ones ArcPlayerHandler acts on; any other message is ignored.
     */
    private static final int MSG_MESSAGE = 1;
    private static final int MSG_REQUEST_RENDER = 4;
    private static final int MSG_STATE_CHANGED = 2;
    public static final int PLAYER_STATE_CLOSED = 8;
    public static final int PLAYER_STATE_COMPETE = 7;
    public static final int PLAYER_STATE_IDLE = 0;
    public static final int PLAYER_STATE_LOADING = 4;
    public static final int PLAYER_STATE_PAUSED = 5;
    public static final int PLAYER_STATE_PLAYING = 3;
    public static final int PLAYER_STATE_PREPARED = 2;
    public static final int PLAYER_STATE_PREPARING = 1;
    public static final int PLAYER_STATE_SEEKING = 6;
    private static final String TAG = "ArcPlayer";
    private MessageListener messageListener;
    private Surface outputSurface;
    private RenderListener renderListener;
    private StateListener stateListener;
    private int textureId;
    private ExecutorService threadPool = Executors.newSingleThreadExecutor();
    /**
     * A Handler built without a Looper binds to the constructing thread's Looper, so an ArcPlayer
     * must be created on a thread that has one.
     */
    private final Handler handler = new ArcPlayerHandler(this);
    /**
     * Field initializers run in order, so the handler already exists when the native instance is
     * created. The static block has loaded the library before any instance is built.
     */
    private long playerId = nativeInit();

    public interface MessageListener {
        void onMessage(int what, int arg1);
    }

    public interface RenderListener {
        void onRequestRender();
    }

    public interface StateListener {
        void onStateChanged(int what, int arg1);
    }

    /**
     * Holds the player only weakly, so queued messages do not keep it alive; once the player is
     * collected, its messages are dropped.
     */
    private static class ArcPlayerHandler extends Handler {
        private WeakReference<ArcPlayer> arcPlayerWeakReference;

        private ArcPlayerHandler(ArcPlayer arcPlayer) {
            this.arcPlayerWeakReference = new WeakReference<>(arcPlayer);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                WeakReference<ArcPlayer> weakReference = this.arcPlayerWeakReference;
                if (weakReference != null) {
                    ArcPlayer arcPlayer = weakReference.get();
                    if (arcPlayer != null) {
                        int what = msg.what;
                        // For MSG_REQUEST_RENDER, arg1 and arg2 carry width and height; for the
                        // other two codes they carry the callback's what and arg1.
                        if (what != MSG_MESSAGE) {
                            if (what == MSG_STATE_CHANGED) {
                                ArcPlayer.dispatchStateChanged(arcPlayer, msg.arg1, msg.arg2);
                            } else if (what == MSG_REQUEST_RENDER) {
                                ArcPlayer.dispatchRequestRender(arcPlayer, msg.arg1, msg.arg2);
                            }
                        } else {
                            ArcPlayer.dispatchMessage(arcPlayer, msg.arg1, msg.arg2);
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions from listeners are printed instead of propagating out of the looper.
                e.printStackTrace();
            }
        }
    }

    static {
        // Runs once at class initialisation, before any native method is called. A missing library
        // fails here with UnsatisfiedLinkError.
        System.loadLibrary("arcplayer");
    }

    /**
     * Static package-level dispatchers let the nested handler reach the private handle methods.
     */
    static void dispatchMessage(ArcPlayer player, int arg1, int arg2) {
        player.handleOnMessage(arg1, arg2);
    }

    static void dispatchRequestRender(ArcPlayer player, int arg1, int arg2) {
        player.handleOnRequestRender(arg1, arg2);
    }

    static void dispatchStateChanged(ArcPlayer player, int arg1, int arg2) {
        player.handleOnStateChanged(arg1, arg2);
    }

    private void handleOnMessage(int what, int arg1) {
        MessageListener messageListener = this.messageListener;
        if (messageListener != null) {
            messageListener.onMessage(what, arg1);
        }
    }

    private void handleOnRequestRender(int width, int height) {
        RenderListener renderListener = this.renderListener;
        if (renderListener != null) {
            // The width and height are not passed on; the listener is only told that a frame
            // should be drawn.
            renderListener.onRequestRender();
        }
    }

    private void handleOnStateChanged(int what, int arg1) {
        // The field is read once into a local variable, so the null check and the call see the
        // same listener.
        StateListener stateListener = this.stateListener;
        if (stateListener != null) {
            stateListener.onStateChanged(what, arg1);
        }
    }

    private native void nativeAddAudioBytePacket(long nativeId, byte[] bytes, int bytesLen, long timestamp);

    private native void nativeAddBytePacket(long nativeId, byte[] bytes, int bytesLen, long timestamp);

    private native void nativeClearOption(long nativeId);

    private native void nativeClose(long nativeId);

    private native void nativeDrawFrame(long nativeId, GL10 gl10);

    private native String nativeGetCodecName(long nativeId);

    private native int nativeGetVideoHeight(long nativeId);

    private native int nativeGetVideoWidth(long nativeId);

    private native int nativeGetVolume(long nativeId);

    private native void nativeHandleTouchEnd(long nativeId);

    private native void nativeHandleTouchEvent(long nativeId, float x, float y);

    private native long nativeInit();

    private native void nativePlay(long nativeId);

    private native void nativeRelease(long nativeId);

    private native void nativeSetAudioStreamInfo(long nativeId, String codec, int frameRate, int channels);

    private native void nativeSetCodecName(long nativeId, String codecName);

    private native void nativeSetOffsetXY(long nativeId, float x, float y);

    private native void nativeSetOption(long nativeId, String name, String value);

    private native void nativeSetScale(long nativeId, float scale);

    private native void nativeSetTextureId(long nativeId, int textureId);

    private native void nativeSetVR360(long nativeId, boolean vr);

    private native void nativeSetVolume(long nativeId, int volume);

    private native void nativeStart(long nativeId);

    private native void nativeSurfaceChanged(long nativeId, GL10 gl10, int w, int h);

    private native void nativeSurfaceCreated(GL10 gl10, EGLConfig config);

    private void onMessage(int what, int arg1) {
        Handler handler = this.handler;
        // Posting instead of calling directly means listeners always run on the handler's thread,
        // whatever thread invoked this.
        handler.sendMessage(handler.obtainMessage(MSG_MESSAGE, what, arg1));
    }

    private void onRequestRenderFrame(int width, int height) {
        Handler handler = this.handler;
        handler.sendMessage(handler.obtainMessage(MSG_REQUEST_RENDER, width, height));
    }

    private void onStateChanged(int what, int arg1) {
        Handler handler = this.handler;
        handler.sendMessage(handler.obtainMessage(MSG_STATE_CHANGED, what, arg1));
    }

    public void addAudioBytePacket(byte[] bytes, long timestamp) {
        // A null array throws NullPointerException here, while addVideoBytePacket silently ignores
        // null or empty input.
        nativeAddAudioBytePacket(this.playerId, bytes, bytes.length, timestamp);
    }

    public void addVideoBytePacket(byte[] bytes, long timestamp) {
        if (bytes == null || bytes.length == 0) {
            return;
        }
        nativeAddBytePacket(this.playerId, bytes, bytes.length, timestamp);
    }

    public void clearOption() {
        nativeClearOption(this.playerId);
    }

    public void close() {
        // Pending messages are removed first, so no state or render callback from before the close
        // is delivered afterwards.
        this.handler.removeCallbacksAndMessages(null);
        nativeClose(this.playerId);
    }

    public String getCodecName() {
        return nativeGetCodecName(this.playerId);
    }

    public int getVideoHeight() {
        return nativeGetVideoHeight(this.playerId);
    }

    public int getVideoWidth() {
        return nativeGetVideoWidth(this.playerId);
    }

    public int getVolume() {
        return nativeGetVolume(this.playerId);
    }

    public void handleTouchEnd() {
        nativeHandleTouchEnd(this.playerId);
    }

    public void handleTouchEvent(float deltaX, float deltaY) {
        nativeHandleTouchEvent(this.playerId, deltaX, deltaY);
    }

    public void onDrawFrame(GL10 gl) {
        nativeDrawFrame(this.playerId, gl);
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        nativeSurfaceChanged(this.playerId, gl, width, height);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        nativeSurfaceCreated(gl, config);
    }

    public void play() {
        nativePlay(this.playerId);
    }

    /**
     * The executor gets up to two one-second waits: an orderly shutdown, then shutdownNow. If both
     * time out, only a log line is written and release continues.
     */
    public void release() {
        this.handler.removeCallbacksAndMessages(null);
        nativeClose(this.playerId);
        if (this.threadPool != null) {
            try {
                this.threadPool.shutdown();
                if (!this.threadPool.awaitTermination(1L, TimeUnit.SECONDS)) {
                    this.threadPool.shutdownNow();
                    if (!this.threadPool.awaitTermination(1L, TimeUnit.SECONDS)) {
                        Log.e(TAG, "ThreadPool shutdown timeout");
                    }
                }
                this.threadPool = null;
            } catch (Exception e) {
                // On an exception the pool is forced down but the field keeps its reference.
                this.threadPool.shutdownNow();
            }
        }
        synchronized (this) {
            // After this the handle is 0, and any later call passes 0 to native code.
            nativeRelease(this.playerId);
            this.playerId = 0L;
        }
    }

    public void setAudioStreamInfo(String codec, int frameRate, int channels) {
        nativeSetAudioStreamInfo(this.playerId, codec, frameRate, channels);
    }

    public void setCodecName(String codecName) {
        nativeSetCodecName(this.playerId, codecName);
    }

    public void setGLSurface(Surface surface, int texId) {
        // The Surface is only stored in Java; just the texture id is sent to native code.
        this.outputSurface = surface;
        this.textureId = texId;
        nativeSetTextureId(this.playerId, texId);
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    public void setOffsetXY(float x, float y) {
        nativeSetOffsetXY(this.playerId, x, y);
    }

    public void setOption(String name, String value) {
        nativeSetOption(this.playerId, name, value);
    }

    public void setRenderListener(RenderListener renderListener) {
        this.renderListener = renderListener;
    }

    public void setScale(float scale) {
        nativeSetScale(this.playerId, scale);
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setSurface(Surface surface) {
        this.outputSurface = surface;
    }

    public void setVR360(boolean vr) {
        nativeSetVR360(this.playerId, vr);
    }

    public void setVolume(int volume) {
        nativeSetVolume(this.playerId, volume);
    }

    public void start() {
        nativeStart(this.playerId);
    }
}
