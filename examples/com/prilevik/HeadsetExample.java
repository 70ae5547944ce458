/*
 * Walks through the headset service client under Robolectric. It registers the service's binder
 * for its component name and the licence content provider, binds through ToBServiceHelper, then
 * calls the proxy group by group and prints each answer. Setters are mostly followed by the
 * matching getter, so each pair shows what the service kept. Calls that answer through a callback
 * print from inside that callback rather than from a return value.
 */
package com.prilevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;

import com.prilevik.tobauthlib.AuthCheckServer;
import com.prilevik.tobauthlib.AuthDataContent;
import com.prilevik.tobauthlib.AuthProvider;
import com.prilevik.tobservice.ToBServiceHelper;
import com.prilevik.tobservice.enums.PBS_DeviceControlEnum;
import com.prilevik.tobservice.enums.PBS_ScreenOffDelayTimeEnum;
import com.prilevik.tobservice.enums.PBS_SleepDelayTimeEnum;
import com.prilevik.tobservice.enums.PBS_SwitchEnum;
import com.prilevik.tobservice.enums.PBS_SystemFunctionSwitchEnum;
import com.prilevik.tobservice.enums.PBS_SystemInfoEnum;
import com.prilevik.tobservice.enums.PBS_WifiDisplayModel;
import com.prilevik.tobservice.interfaces.IIntCallback;
import com.prilevik.tobservice.interfaces.IToBServiceProxy;
import com.prilevik.tobservice.interfaces.IWDJsonCallback;
import com.prilevik.tobservice.model.SystemPermission;
import com.prilevik.tobservice.service.ToBService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * The headset service client as an app uses it: the host's part (the system service and the
 * licence provider, both stand-ins) is set up here, then ToBServiceHelper binds and the calls of
 * each group go through ToBServiceProxyImpl. Prints each reply.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadsetExample {

    /**
     * Each line is tagged [headset] and reads call -> reply; the reply is turned into text by
     * string concatenation, so null prints as null.
     */
    private static void print(String call, Object reply) {
        System.out.println("[headset] " + call + " -> " + reply);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // host: the headset's system service, and its licence provider
        ToBService service = Robolectric.setupService(ToBService.class);
        // Must come before bindTobService: it makes a bind to this component name hand back the
        // binder that the service's onBind returned.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.prilevik.tobservice", "com.prilevik.tobservice.service.ToBService"),
                service.onBind(new Intent()));
        // Registers the provider under its authority, so the AuthCheckServer calls at the end
        // reach it.
        Robolectric.setupContentProvider(AuthProvider.class, AuthDataContent.AUTHORITY);

        ToBServiceHelper helper = ToBServiceHelper.getInstance();
        helper.bindTobService(app, bound -> print("bindCallBack", bound));
        // Runs what binding posted to the main looper, including the bind callback, before the
        // binder is read.
        ShadowLooper.idleMainLooper();
        // The binder is used directly as the proxy interface. This relies on it being the local
        // object handed to the shadow above.
        IToBServiceProxy tob = (IToBServiceProxy) helper.getServiceBinder();

        // system info
        print("pbsStateGetDeviceInfo(EQUIPMENT_MODEL)", tob.pbsStateGetDeviceInfo(PBS_SystemInfoEnum.EQUIPMENT_MODEL, 0));
        // Only the length of the per-CPU array is printed.
        print("pbsGetCpuUsages", tob.pbsGetCpuUsages().length + " CPUs");
        print("pbsGetServiceVersionLocked", tob.pbsGetServiceVersionLocked().versonName);

        // switches and settings
        tob.pbsSwitchSystemFunction(PBS_SystemFunctionSwitchEnum.SFS_USB, PBS_SwitchEnum.S_ON, 0);
        // The USB switch was turned on just above and is read back here; any index other than
        // S_ON's prints as S_OFF.
        tob.pbsGetSwitchSystemFunctionStatus(PBS_SystemFunctionSwitchEnum.SFS_USB, new IIntCallback.Stub() {
            @Override
            public void callback(int result) {
                print("pbsGetSwitchSystemFunctionStatus(SFS_USB)", result == PBS_SwitchEnum.S_ON.getIndex() ? "S_ON" : "S_OFF");
            }
        }, 0);
        print("setControllerVibrateAmplitude(7)", tob.setControllerVibrateAmplitude(7));
        print("getControllerVibrateAmplitude", tob.getControllerVibrateAmplitude());
        print("setScreenResolution(1920, 1080)", tob.setScreenResolution(1920, 1080));
        print("getScreenResolution", Arrays.toString(tob.getScreenResolution()));
        // The text (refused) is appended whatever code arrives; appCopyrightVerify below does the
        // same.
        tob.pbsRequestSystemPermissionAsync(SystemPermission.SYS_OPS_PERMISSION_ALERT_WINDOW, true,
                code -> print("pbsRequestSystemPermissionAsync", code + " (refused)"));

        // Wi-Fi and casting
        print("pbsConfigWifi(lab)", tob.pbsConfigWifi("lab", "secret", 0));
        // Lists the configured networks after the one just added, then reads the connected
        // network's name.
        print("pbsGetConfiguredWifi", Arrays.toString(tob.pbsGetConfiguredWifi(0)));
        print("pbsStateGetDeviceInfo(WIFI_NAME_CONNECTED)", tob.pbsStateGetDeviceInfo(PBS_SystemInfoEnum.WIFI_NAME_CONNECTED, 0));
        // An SSID not configured above, to show what connectWifi reports for an unknown network.
        WifiConfiguration unknown = new WifiConfiguration();
        unknown.SSID = "elsewhere";
        tob.connectWifi(unknown, code -> print("connectWifi(elsewhere)", code));
        // Registered before the display connect, so any JSON event the connect produces reaches
        // this callback.
        tob.pbsSetWDJsonCallback(new IWDJsonCallback.Stub() {
            @Override
            public void callback(String json) {
                print("IWDJsonCallback", json);
            }
        });
        tob.pbsConnectWifiDisplay(new PBS_WifiDisplayModel("02:00:00:00:00:01", "Living room"));
        print("pbsGetConnectedWD", tob.pbsGetConnectedWD());

        // device control
        tob.pbsControlSetDeviceAction(PBS_DeviceControlEnum.DEVICE_CONTROL_REBOOT, new IIntCallback.Stub() {
            // The reboot request's result arrives only through this callback.
            @Override
            public void callback(int result) {
                print("pbsControlSetDeviceAction(REBOOT)", result);
            }
        });
        // Disables the back key so that the status read next reflects the change.
        tob.pbsDisableBackKey();
        print("pbsGetBackKeyStatus", tob.pbsGetBackKeyStatus(0));
        print("setLauncher", tob.setLauncher("com.example.kiosk"));
        print("pbsGetCurrentLauncher", tob.pbsGetCurrentLauncher(0));

        // time and power
        print("setTimeZone(Europe/Paris)", tob.setTimeZone("Europe/Paris"));
        // An unknown zone id, set right after a known one, so the two replies can be compared.
        print("setTimeZone(Mars/Base)", tob.setTimeZone("Mars/Base"));
        print("setSystemDate(2025, 3, 18)", tob.setSystemDate(2025, 3, 18));
        print("openTimingShutdown(22, 30, 62)", tob.openTimingShutdown(22, 30, 62));
        print("pbsGetTimingShutDownStatusTwo", tob.pbsGetTimingShutDownStatusTwo(0));
        // Set just before the screen-off delay, which is why the label below names both values.
        tob.pbsPropertySetSleepDelay(PBS_SleepDelayTimeEnum.SIXTY);
        tob.pbsPropertySetScreenOffDelay(PBS_ScreenOffDelayTimeEnum.SIX_HUNDRED, new IIntCallback.Stub() {
            @Override
            public void callback(int result) {
                print("pbsPropertySetScreenOffDelay(600 s, sleep 60 s)", result);
            }
        });
        print("pbsPropertyGetScreenOffDelay", tob.pbsPropertyGetScreenOffDelay(0));

        // the JSON message channel, raw
        Bundle reply = tob.pbsCommonMessageLocked("no_such_action", null);
        // Bundle.getInt gives 0 and getString gives null when a key is absent, so a reply without
        // these keys still prints.
        print("pbsCommonMessageLocked(no_such_action)", reply.getInt("error") + " " + reply.getString("data"));
        tob.appCopyrightVerify(app.getPackageName(), code -> print("appCopyrightVerify", code + " (refused)"));

        // the licence check
        print("AuthCheckServer.authCheck", AuthCheckServer.authCheck(app));
        print("AuthCheckServer.featureAuth", AuthCheckServer.featureAuth(app, "kiosk", app.getPackageName()));
        // Quoted so that an empty token stays visible in the output.
        print("AuthCheckServer.featureAuthByToken", "\"" + AuthCheckServer.featureAuthByToken(app, "kiosk") + "\"");

        // Unbinds at the end so the connection does not outlive the test.
        helper.unBindTobService(app);
    }
}
