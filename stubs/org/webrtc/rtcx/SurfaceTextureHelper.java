package org.webrtc.rtcx;

/**
 * Stand-in for the WebRTC capture texture helper (a renderer part): a named holder of the shared
 * EGL context, with no texture.
 */
public class SurfaceTextureHelper {
  private final String threadName;
  private EglBase.Context sharedContext;

  private SurfaceTextureHelper(String threadName, EglBase.Context sharedContext) {
    this.threadName = threadName;
    this.sharedContext = sharedContext;
  }

  public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
    return new SurfaceTextureHelper(threadName, sharedContext);
  }

  public void dispose() {
    sharedContext = null;
  }
}
