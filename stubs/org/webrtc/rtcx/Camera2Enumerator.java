package org.webrtc.rtcx;

import android.content.Context;

/**
 * Stand-in for the WebRTC Camera2 enumerator (a camera). The stand-in camera models only the
 * Camera1 path, so isSupported answers false and this enumerator lists the same cameras.
 */
public class Camera2Enumerator extends Camera1Enumerator {
  public Camera2Enumerator(Context context) {}

  public static boolean isSupported(Context context) {
    return false;
  }
}
