/*
 * Checks the answers of AuthCheckServer on a device with no licence data. The activation check
 * returns 0, and every feature request is refused with AuthProvider.REFUSED, whether it is
 * synchronous, by token, as a string or asynchronous. The provider is registered under
 * AuthDataContent.AUTHORITY before each test so that queries reach AuthProvider.
 */
package com.prilevik.tobauthlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AuthCheckServerTest {

    private Application app;

    @Before
    public void provider() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(AuthProvider.class, AuthDataContent.AUTHORITY);
    }

    @Test
    public void deviceIsNotActivated() {
        assertEquals(0, AuthCheckServer.authCheck(app));
        assertEquals(0, AuthCheckServer.authCheck(app, code -> { }));
    }

    @Test
    public void everyFeatureIsRefusedWithoutToken() throws Exception {
        assertEquals(AuthProvider.REFUSED, AuthCheckServer.featureAuth(app, "kiosk", app.getPackageName()));
        Bundle extras = new Bundle();
        Bundle result = AuthCheckServer.featureAuthByToken(app, "kiosk", extras);
        assertEquals(AuthProvider.REFUSED, result.getInt("code"));
        // A refusal carries no token, and the string form of the token request is empty.
        assertFalse(result.containsKey("token"));
        assertEquals("", AuthCheckServer.featureAuthByToken(app, "kiosk"));

        CompletableFuture<Integer> async = new CompletableFuture<>();
        AuthCheckServer.featureAuthAsync(app, "kiosk", app.getPackageName(), (code, bundle) -> async.complete(code));
        // The async answer is awaited for at most 5 seconds.
        assertEquals(AuthProvider.REFUSED, (int) async.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void noContextGetsNoGrant() {
        // A null context gets an empty bundle rather than a refusal code.
        assertEquals(0, AuthCheckServer.featureAuth(null, "kiosk", new Bundle()).size());
    }
}
