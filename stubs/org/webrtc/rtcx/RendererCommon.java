package org.webrtc.rtcx;

/**
 * Stand-in for the WebRTC RendererCommon types that SurfaceViewRenderer.init takes.
 */
public class RendererCommon {
  public interface RendererEvents {}

  public interface GlDrawer {}
}
