package org.webrtc.rtcx;

/**
 * Stand-in for the WebRTC capturer interface, with the members the RTC classes call.
 */
public interface VideoCapturer {
  void initialize(SurfaceTextureHelper surfaceTextureHelper, android.content.Context applicationContext,
      CapturerObserver capturerObserver);

  void startCapture(int width, int height, int framerate);

  void stopCapture() throws InterruptedException;

  void dispose();
}
