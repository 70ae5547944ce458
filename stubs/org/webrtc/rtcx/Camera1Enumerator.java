package org.webrtc.rtcx;

import android.content.Context;
import android.hardware.Camera;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the WebRTC Camera1 enumerator and its capturer (a camera): lists the cameras that
 * android.hardware.Camera reports and hands out capturers that keep their state and deliver no
 * frames.
 */
public class Camera1Enumerator implements CameraEnumerator {
  @Override
  public String[] getDeviceNames() {
    String[] names = new String[Camera.getNumberOfCameras()];
    for (int i = 0; i < names.length; i++) {
      Camera.CameraInfo info = new Camera.CameraInfo();
      Camera.getCameraInfo(i, info);
      names[i] = "Camera " + i + ", Facing "
          + (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back");
    }
    return names;
  }

  @Override
  public boolean isFrontFacing(String deviceName) {
    return deviceName.endsWith("front");
  }

  @Override
  public boolean isBackFacing(String deviceName) {
    return deviceName.endsWith("back");
  }

  @Override
  public List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName) {
    // Gives an empty list in this stub, unlike WebRTC, which reports the formats the camera
    // supports.
    return Collections.emptyList();
  }

  @Override
  public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
    return new Capturer(deviceName);
  }

  static class Capturer implements CameraVideoCapturer {
    String cameraName;
    CapturerObserver observer;
    boolean capturing;

    Capturer(String cameraName) {
      this.cameraName = cameraName;
    }

    @Override
    public void initialize(SurfaceTextureHelper helper, Context applicationContext, CapturerObserver capturerObserver) {
      observer = capturerObserver;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
      // Only sets a flag in this stub, while WebRTC opens the camera and feeds frames to the
      // observer.
      capturing = true;
    }

    @Override
    public void stopCapture() {
      capturing = false;
    }

    @Override
    public void dispose() {
      observer = null;
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler, String name) {
      if (name != null) {
        cameraName = name;
      }
    }
  }
}
