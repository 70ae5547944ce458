package org.webrtc.rtcx;

import android.content.Context;

/**
 * Stand-in for the WebRTC ContextUtils: keeps the application context for the RTC classes.
 */
public class ContextUtils {
  private static Context applicationContext;

  public static void initialize(Context context) {
    if (context == null) {
      throw new IllegalArgumentException("Application context cannot be null");
    }
    applicationContext = context;
  }

  public static Context getApplicationContext() {
    return applicationContext;
  }
}
