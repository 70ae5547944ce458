/*
 * Registers SysActivity.systemEventReceiver for battery and log-level broadcasts and checks what
 * PxrPlatformProbe records. Robolectric delivers the broadcasts only when the main looper is
 * idled, so every check follows idleMainLooper.
 */
package com.brilerel.aosoperation;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SysActivityTest {

    private static Intent battery(int level, int scale) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale);
    }

    @Test
    public void batteryIsReportedAsPercentOnlyOnChange() {
        Context context = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction("android.intent.action.loglevel_refresh");
        context.registerReceiver(SysActivity.systemEventReceiver, filter, Context.RECEIVER_EXPORTED);
        // The report count is taken first and compared as a difference, so the assertion does not
        // depend on reports made before this test.
        int before = PxrPlatformProbe.batteryReports();

        context.sendBroadcast(battery(45, 50));
        // 45 of 50 and 90 of 100 both come to 90 percent, so this broadcast brings no change and
        // only one report is expected for the pair.
        context.sendBroadcast(battery(90, 100));
        context.sendBroadcast(new Intent("android.intent.action.loglevel_refresh").putExtra("xrUnityLogLevel", 3));
        ShadowLooper.idleMainLooper();

        assertEquals(90, PxrPlatformProbe.lastBatteryLevel());
        assertEquals(before + 1, PxrPlatformProbe.batteryReports());
        assertEquals(3, PxrPlatformProbe.lastLogLevel());

        // Without the xrUnityLogLevel extra, the recorded level is expected to become -1.
        context.sendBroadcast(new Intent("android.intent.action.loglevel_refresh"));
        ShadowLooper.idleMainLooper();
        assertEquals(-1, PxrPlatformProbe.lastLogLevel());
    }
}
