/*
 * Forwards system broadcast events to a native library: a shared receiver turns battery broadcasts
 * into a percentage and reports it to native code only when it changes, and relays the value
 * carried by a custom log-level refresh broadcast. The library is loaded when the class
 * initializes, so the native methods are bound before the receiver can call them.
 */
package com.brilerel.aosoperation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

public class SysActivity {
    static {
        // Runs once on first use of the class, before any static field or native method is
        // touched.
        System.loadLibrary("PxrPlatform");
    }
    /**
     * Last percentage sent to native code; starting at 0 means a first broadcast that also works
     * out to 0 is not reported.
     */
    static int batteryLevel = 0;
    private static AudioManager audioManager = null;
    static boolean stateFlag = false;
    public static BroadcastReceiver systemEventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int nowlevel = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                // Integer division truncates, e.g. level 45 with scale 50 gives 100 * 45 / 50 =
                // 90.
                nowlevel = 100 * nowlevel / scale;
                // The stored value is updated only after the native call, and repeated broadcasts
                // with the same percentage are dropped.
                if( batteryLevel != nowlevel ){
                    NativeBatteryChange( nowlevel);
                    batteryLevel = nowlevel;
                }

            }else if("android.intent.action.loglevel_refresh".equals(action)){
                // -1 is passed on unchanged when the broadcast carries no such extra.
                int xdkLoglevel = intent.getIntExtra("xrUnityLogLevel",-1);
                Log.i("SysActivity", "SDKLoglevelChanged  ,xrUnityLogLevel-- " + xdkLoglevel);
                SysActivity.NativeLogLevelChange(xdkLoglevel);
            }
        }

    };
    public static native void NativeBatteryChange(int level);
    public static native void NativeLogLevelChange(int level);

}
