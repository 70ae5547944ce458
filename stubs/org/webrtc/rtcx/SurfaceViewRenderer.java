package org.webrtc.rtcx;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Stand-in for the WebRTC local preview view (a renderer): a plain SurfaceView that is told its
 * EGL context and drawer and draws nothing.
 */
public class SurfaceViewRenderer extends SurfaceView {
  private EglBase.Context eglContext;

  public SurfaceViewRenderer(Context context) {
    super(context);
  }

  public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents,
      int[] configAttributes, RendererCommon.GlDrawer drawer) {
    eglContext = sharedContext;
  }

  public void release() {
    eglContext = null;
  }
}
