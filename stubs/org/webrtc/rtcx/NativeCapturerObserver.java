package org.webrtc.rtcx;

/**
 * Stand-in for the WebRTC frame sink that the RTC library's native video device returns: it holds
 * the native channel handle it feeds (stubs/native/polarisrtcplayersdk.c builds it).
 */
public class NativeCapturerObserver implements CapturerObserver {
  private final long nativeSource;

  public NativeCapturerObserver(long nativeSource) {
    this.nativeSource = nativeSource;
  }
}
