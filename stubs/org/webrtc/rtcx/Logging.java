package org.webrtc.rtcx;

import android.util.Log;

/**
 * Stand-in for the WebRTC logging class that the RTC library ships (its own copy has native
 * switches). Messages at or above the enabled severity go to android.util.Log.
 */
public class Logging {
  public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

  private static Severity minSeverity = Severity.LS_INFO;

  public static void enableLogTimeStamps() {}

  public static void enableLogThreads() {}

  public static synchronized void enableLogToDebugOutput(Severity severity) {
    minSeverity = severity;
  }

  public static void d(String tag, String message) {
    if (minSeverity.ordinal() <= Severity.LS_INFO.ordinal()) {
      Log.d(tag, message);
    }
  }

  public static void e(String tag, String message, Throwable e) {
    if (minSeverity.ordinal() <= Severity.LS_ERROR.ordinal()) {
      Log.e(tag, message, e);
    }
  }
}
