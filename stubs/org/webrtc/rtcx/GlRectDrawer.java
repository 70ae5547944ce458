package org.webrtc.rtcx;

/**
 * Stand-in for the WebRTC rectangle drawer handed to SurfaceViewRenderer.init (a renderer part).
 */
public class GlRectDrawer implements RendererCommon.GlDrawer {}
