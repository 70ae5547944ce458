/*
 * Java front for a native downloader. The constructor creates a native object from the given id
 * and keeps its handle, and each public method logs and passes that handle plus its arguments to a
 * matching native call, returning the native result code where there is one. The callback context,
 * the stream config and the watermark settings cross to native as objects. release deletes the
 * native object once and zeroes the handle, and after that the other methods pass 0.
 */
package org.webrtc.rtcx.polarisrtcsdk;

import org.webrtc.rtcx.Logging;

public class POLARISDownloaderRtc {

    public POLARISDownloaderRtc(String cameraId) {
        Logging.d(TAG, "POLARISDownloaderRtc");
        // The camera id is downloadCreate's only argument.
        _handle = downloadCreate(cameraId);
    }

    /**
     * Static setup that takes a STUN URL and uses no handle.
     */
    public static native int initDownloadByStunUrl(String stun_url);

    @Deprecated
    public static native int uninitDownload();

    private static String TAG = "POLARISDownloaderRtc";

    static {
        // Loads both native libraries when the class is first initialized; a failure is only
        // logged, so the class still loads and later native calls throw UnsatisfiedLinkError.
        try {
            System.loadLibrary("polarisrtcplayersdk");

            System.loadLibrary("NatBehaviorDiscovery");
        } catch (UnsatisfiedLinkError e) {
            Logging.e(TAG, "Failed to load native library: " + "polarisrtcsdk2", e);
        }
    }

    /**
     * Creates the native downloader and returns its handle.
     */
    private static native long downloadCreate(String ice_server_url);

    private native void setCtxPolarisNative(long handle, POLARISRtcChanModule.POLARISChanCtxRtc ctx);

    private native int downloadStartPolarisNative(
            long handle, Object param, String filePath, int bWithWaterMark);

    private native int downloadStopPolarisNative(final long handle);

    private native int setDownloadRemoteSdpPolarisNative(long handle, String type, String sdp);

    private native void setIceCandidatePolarisNative(long handle, String candidate);

    private native void signallingIncomePolarisNative(
            long handle, String cmd_type, int cmd_id, String param, String data);

    private native void setParamWatermarkPolarisNative(long handle, Object param);

    /**
     * Native downloader handle; 0 after release.
     */
    private long _handle;

    public void setContext(final POLARISRtcChanModule.POLARISChanCtxRtc ctx) {
        Logging.d(TAG, "setContext: " + ctx);

        setCtxPolarisNative(_handle, ctx);
    }

    public int downloadStart(POLARISRtcConfigOfStrmChn playback_param,
                             final String filePath, final int bWithWaterMark) {
        Logging.d(TAG, "startDownload playback_param:" + playback_param
                + ", filePath:" + filePath
                + ", bWithWaterMark:" + bWithWaterMark);

        // bWithWaterMark is passed through as an int flag, not a boolean.
        return downloadStartPolarisNative(_handle, playback_param, filePath, bWithWaterMark);
    }

    public int downloadStop() {
        Logging.d(TAG, "stopDownload");

        return downloadStopPolarisNative(_handle);
    }

    public void release() {
        Logging.d(TAG, "release");

        // The field is zeroed before the delete, so a second release skips the native call.
        if (_handle != 0) {
            final long temp_handle = _handle;

            _handle = 0;

            downloadDelete(temp_handle);
        }
    }

    public int setDownloadRemoteSdp(final String type, final String sdp) {
        Logging.d(TAG, "setDownloadRemoteSdp ");
        return setDownloadRemoteSdpPolarisNative(_handle, type, sdp);
    }

    public void setIceCandidate(final String msg) {
        Logging.d(TAG, "setIceCandidate candidate:" + msg);
        setIceCandidatePolarisNative(_handle, msg);
    }

    /**
     * cmd_type is logged as the channel type; data and param go to native in the order received.
     */
    public void signallingIncome(final String cmd_type, final int cmd_id, String data, String param) {
        Logging.d(TAG, "signallingIncome channelType:" + cmd_type + ", cmdId:" + cmd_id);
        signallingIncomePolarisNative(_handle, cmd_type, cmd_id, data, param);
    }

    public void setParamWatermark(POLARISRtcConfigOfOsd param) {
        Logging.d(TAG, "setParamWatermark param:" + param);
        // Watermark settings cross to native as a plain Object.
        setParamWatermarkPolarisNative(_handle, param);
    }


    private static native void downloadDelete(final long handle);
}
