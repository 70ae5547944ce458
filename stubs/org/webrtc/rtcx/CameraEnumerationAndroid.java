package org.webrtc.rtcx;

/**
 * Stand-in for the WebRTC capture-format types (a camera's formats), with the fields read.
 */
public class CameraEnumerationAndroid {
  /**
   * Unlike WebRTC's CaptureFormat, this stub has no equals, hashCode or toString, so formats
   * compare and print as plain objects.
   */
  public static class CaptureFormat {
    public static class FramerateRange {
      public int min;
      public int max;

      public FramerateRange(int min, int max) {
        this.min = min;
        this.max = max;
      }

      @Override
      public String toString() {
        return "[" + (min / 1000.0f) + ":" + (max / 1000.0f) + "]";
      }
    }

    public final int width;
    public final int height;
    public final FramerateRange framerate;

    public CaptureFormat(int width, int height, int minFramerate, int maxFramerate) {
      this.width = width;
      this.height = height;
      this.framerate = new FramerateRange(minFramerate, maxFramerate);
    }
  }
}
