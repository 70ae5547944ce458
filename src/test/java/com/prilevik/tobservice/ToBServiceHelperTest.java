/*
 * Checks ToBServiceHelper's binding life cycle. It binds to ToBService, reports each connection
 * state through its callback, notices when the service dies, and binds again to a newly registered
 * service. Robolectric hands out whichever binder was last registered for COMPONENT, so
 * startService can swap the service that the next bind reaches.
 */
package com.prilevik.tobservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.RemoteException;

import com.prilevik.tobservice.service.ToBService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToBServiceHelperTest {

    private static final ComponentName COMPONENT =
            new ComponentName("com.prilevik.tobservice", "com.prilevik.tobservice.service.ToBService");

    private static ToBService startService(Application app) {
        // Each call creates a new service instance with its own state.
        ToBService service = Robolectric.setupService(ToBService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(COMPONENT, service.onBind(new Intent()));
        return service;
    }

    @Test
    public void bindsReportsDeathAndRebinds() throws RemoteException {
        Application app = RuntimeEnvironment.getApplication();
        ToBService first = startService(app);
        List<Boolean> states = new ArrayList<>();
        ToBServiceHelper helper = ToBServiceHelper.getInstance();
        helper.bindTobService(app, states::add);
        // Running the main looper delivers the connection, which reports true.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(true), states);
        assertEquals(0, helper.getServiceBinder().pbsConfigWifi("lab", "pw", 0));

        startService(app);
        first.kill();
        // The helper drops the dead binder at once, before the looper runs.
        assertNull(helper.getServiceBinder());
        ShadowLooper.idleMainLooper();
        // binderDied and getServiceBinder each rebind to the new service
        assertEquals(List.of(true, false, true, true), states);
        // the new service knows no network yet
        assertEquals(0, helper.getServiceBinder().pbsGetConfiguredWifi(0).length);

        // Unbinding reports no further state, so the list stays at four.
        helper.unBindTobService(app);
        ShadowLooper.idleMainLooper();
        assertEquals(4, states.size());
    }
}
