package org.webrtc.rtcx;

/**
 * Stand-in for the WebRTC EGL wrapper (a renderer, which the JVM doesn't have): a shared context
 * object that the capturer, the texture helper and the local renderer are built on, with no EGL.
 */
public interface EglBase {
  interface Context {}

  int[] CONFIG_PLAIN = {};

  static EglBase create(Context sharedContext, int[] configAttributes) {
    Context context = new Context() {};
    return new EglBase() {
      @Override
      public Context getEglBaseContext() {
        return context;
      }

      @Override
      public void release() {}
    };
  }

  Context getEglBaseContext();

  void release();
}
