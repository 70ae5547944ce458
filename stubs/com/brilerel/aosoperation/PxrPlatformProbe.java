package com.brilerel.aosoperation;

/**
 * Stand-in probe for the headset platform library: reads back what the native stand-in
 * (stubs/native/PxrPlatform.c) received from SysActivity, so a run can print it.
 */
public final class PxrPlatformProbe {
    static {
        System.loadLibrary("PxrPlatform");
    }

    private PxrPlatformProbe() {
    }

    public static native int lastBatteryLevel();

    public static native int batteryReports();

    public static native int lastLogLevel();
}
