package org.webrtc.rtcx;

/**
 * Stand-in for the WebRTC camera capturer interface (a camera), with the members called.
 */
public interface CameraVideoCapturer extends VideoCapturer {
  interface CameraEventsHandler {}

  interface CameraSwitchHandler {}

  void switchCamera(CameraSwitchHandler switchEventsHandler, String cameraName);
}
