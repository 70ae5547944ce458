/*
 * Exercises the service client method by method. Before each test, ToBServiceHelper binds to a new
 * ToBService, the main looper is run so the connection arrives, and the binder it hands out is
 * cast to IToBServiceProxy. Each test checks direct return codes and values read back after
 * setting them. Callbacks append to replies, which the test then compares as a whole list in call
 * order. The callbacks have run by the time each call returns, since the lists are checked
 * straight after with no looper run.
 */
package com.prilevik.tobservice.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;

import com.prilevik.tobservice.ToBServiceHelper;
import com.prilevik.tobservice.enums.PBS_ControllerPairTimeEnum;
import com.prilevik.tobservice.enums.PBS_HomeEventEnum;
import com.prilevik.tobservice.enums.PBS_HomeFunctionEnum;
import com.prilevik.tobservice.enums.PBS_PICOCastOptionOrStatusEnum;
import com.prilevik.tobservice.enums.PBS_PICOCastOptionValueEnum;
import com.prilevik.tobservice.enums.PBS_PICOCastUrlTypeEnum;
import com.prilevik.tobservice.enums.PBS_ScreenOffDelayTimeEnum;
import com.prilevik.tobservice.enums.PBS_SleepDelayTimeEnum;
import com.prilevik.tobservice.enums.PBS_SwitchEnum;
import com.prilevik.tobservice.enums.PBS_SystemInfoEnum;
import com.prilevik.tobservice.enums.PBS_WifiDisplayModel;
import com.prilevik.tobservice.interfaces.IBoolCallback;
import com.prilevik.tobservice.interfaces.IBundleCallback;
import com.prilevik.tobservice.interfaces.IFileCopyCallback;
import com.prilevik.tobservice.interfaces.IGetControllerPairTimeCallback;
import com.prilevik.tobservice.interfaces.IIntCallback;
import com.prilevik.tobservice.interfaces.ILongCallback;
import com.prilevik.tobservice.interfaces.ISystemUpdateCallback;
import com.prilevik.tobservice.interfaces.IToBService;
import com.prilevik.tobservice.interfaces.IToBServiceProxy;
import com.prilevik.tobservice.interfaces.IWDModelsCallback;
import com.prilevik.tobservice.message.MessageConstant;
import com.prilevik.tobservice.model.LargeSpaceBoundsInfo;
import com.prilevik.tobservice.model.LargeSpaceQuickModeInfo;
import com.prilevik.tobservice.model.MarkerInfoF;
import com.prilevik.tobservice.model.OffLineSystemUpdateConfig;
import com.prilevik.tobservice.model.Point3D;
import com.prilevik.tobservice.model.SystemPermission;
import com.prilevik.tobservice.service.ToBService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * One test a job group of the service client, each through ToBServiceHelper's proxy and across the
 * binder to the stand-in service, whose replies are computed from the calls made.
 */
@RunWith(RobolectricTestRunner.class)
public class ToBServiceProxyImplTest {

    /**
     * Supplies real files for the map import, file copy and update tests and is deleted after each
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private IToBServiceProxy tob;
    /**
     * JUnit makes a new instance per test, so replies starts empty in each test.
     */
    private final List<Object> replies = new ArrayList<>();

    @Before
    public void bind() {
        app = RuntimeEnvironment.getApplication();
        ToBService service = Robolectric.setupService(ToBService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.prilevik.tobservice", "com.prilevik.tobservice.service.ToBService"),
                service.onBind(new Intent()));
        ToBServiceHelper.getInstance().bindTobService(app);
        ShadowLooper.idleMainLooper();
        // Read only after the looper has run, when the connection has been delivered.
        tob = (IToBServiceProxy) ToBServiceHelper.getInstance().getServiceBinder();
    }

    /**
     * Stubs whose callback adds the value to replies, for methods that answer through IIntCallback
     * or IBoolCallback.
     */
    private IIntCallback.Stub intReply() {
        return new IIntCallback.Stub() {
            @Override
            public void callback(int result) {
                replies.add(result);
            }
        };
    }

    private IBoolCallback.Stub boolReply() {
        return new IBoolCallback.Stub() {
            @Override
            public void callback(boolean result) {
                replies.add(result);
            }
        };
    }

    @Test
    public void genericChannelAnswersKnownActionsAndRefusesUnknownOnes() throws RemoteException {
        Bundle unknown = tob.pbsCommonMessageLocked("no_such_action", null);
        // An unknown action is answered with a bundle holding error -1, not with an exception.
        assertEquals(-1, unknown.getInt("error"));
        // The default of 1 makes the check fail if the bundle has no result code at all.
        assertEquals(0, tob.pbsCommonMessageLocked("recenter", null).getInt("key_result_code", 1));
        // The async form returns true and answers through the callback with result code 0.
        assertTrue(tob.pbsCommonMessageAsync("recenter", null, new IBundleCallback.Stub() {
            @Override
            public void callBack(Bundle bundle) {
                replies.add(bundle.getInt("key_result_code", 1));
            }
        }));
        assertEquals(List.of(0), replies);
    }

    @Test
    public void powerDelaysAndTimedShutdown() throws RemoteException {
        assertEquals(0, tob.setSystemAutoSleepTime(PBS_SleepDelayTimeEnum.SIXTY));
        // The sleep delay set above is read back as the same enum.
        assertEquals(PBS_SleepDelayTimeEnum.SIXTY, tob.pbsPropertyGetSleepDelay(0));
        tob.pbsPropertySetScreenOffDelay(PBS_ScreenOffDelayTimeEnum.SIX_HUNDRED, intReply());
        tob.pbsPropertySetScreenOffDelay(PBS_ScreenOffDelayTimeEnum.THIRTY, intReply());
        // The six-hundred delay is answered 1 and the thirty one 0; these are the only callbacks
        // in this test.
        assertEquals(List.of(1, 0), replies);
        assertEquals(PBS_ScreenOffDelayTimeEnum.THIRTY, tob.pbsPropertyGetScreenOffDelay(0));

        assertEquals(0, tob.openTimingStartup(2025, 3, 18, 7, 45));
        // The status comes back as JSON with year, month, day, hour and minute as given, and as
        // null once closed.
        assertEquals("{\"year\":2025,\"month\":3,\"day\":18,\"hour\":7,\"minute\":45}", tob.pbsGetTimingStartupStatusTwo(0));
        assertEquals(0, tob.closeTimingStartup());
        assertNull(tob.pbsGetTimingStartupStatusTwo(0));
    }

    @Test
    public void deviceInfoAndServiceVersion() throws RemoteException {
        assertEquals("1.0-stand-in", tob.pbsGetServiceVersionLocked().versonName);
        // Wi-Fi status is answered as the string "0".
        assertEquals("0", tob.pbsStateGetDeviceInfo(PBS_SystemInfoEnum.DEVICE_WIFI_STATUS, 0));
        assertTrue(tob.pbsGetCpuUsages().length > 0);
    }

    @Test
    public void keysAreRemappedAndReset() throws RemoteException {
        tob.pbsDisableBackKey();
        tob.pbsPropertySetHomeKey(PBS_HomeEventEnum.DOUBLE_CLICK, PBS_HomeFunctionEnum.RECENTER, boolReply());
        // Disabling the back key reads back as 0, and the reset below returns it to 1. The home
        // key reads back by its function's enum name.
        assertEquals(0, tob.pbsGetBackKeyStatus(0));
        assertEquals("RECENTER", tob.pbsPropertyGetHomKeyStatus(PBS_HomeEventEnum.DOUBLE_CLICK, 0));
        tob.pbsResetAllKeyToDefault(boolReply());
        assertEquals(1, tob.pbsGetBackKeyStatus(0));
        assertEquals(0, tob.setHMDVolumeKeyFunc(2));
        assertEquals(2, tob.getHMDVolumeKeyFunc());
    }

    @Test
    public void controllersPairAndUnpair() throws RemoteException {
        assertEquals(0, tob.startLeftControllerPair());
        // A left pair shows battery {100, 0}, and after unpairing the connection state is 0.
        assertArrayEquals(new int[]{100, 0}, tob.pbsGetControllerBattery(0));
        assertEquals(0, tob.makeLeftControllerUnPair());
        assertEquals(0, tob.pbsGetControllerConnectState(0));
        assertEquals(0, tob.setControllerPreferHand(true));
        // Preferring with true reads back as 1.
        assertEquals(1, tob.getControllerPreferHand());
        tob.pbsSetControllerPairTime(PBS_ControllerPairTimeEnum.LONG, intReply(), 0);
        tob.pbsGetControllerPairTime(new IGetControllerPairTimeCallback.Stub() {
            @Override
            public void callback(PBS_ControllerPairTimeEnum pairTime) {
                replies.add(pairTime);
            }
        }, 0);
        // The pair-time setter answers 0 and the getter answers the value set, LONG.
        assertEquals(List.of(0, PBS_ControllerPairTimeEnum.LONG), replies);
    }

    @Test
    public void appsLauncherAndBroadcasts() throws RemoteException {
        List<String> received = new ArrayList<>();
        // Registered as exported so that a broadcast sent by the service reaches it; it is
        // delivered when the looper runs below.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, new IntentFilter("kiosk.PING"), Context.RECEIVER_EXPORTED);
        assertEquals(0, tob.sendBroadcast(new Intent("kiosk.PING")));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("kiosk.PING"), received);

        assertEquals(0, tob.setLauncher("com.example.kiosk"));
        assertEquals("com.example.kiosk", tob.pbsGetCurrentLauncher(0));
        // Starting an activity makes its component the focused app.
        assertEquals(0, tob.pbsStartActivity("com.example.kiosk", "com.example.kiosk.Main", null, null, null, null, 0));
        assertEquals(new ComponentName("com.example.kiosk", "com.example.kiosk.Main"), tob.getFocusedApp());
        ComponentName owner = new ComponentName("com.example.kiosk", "com.example.kiosk.Admin");
        assertEquals(0, tob.setDeviceOwner(owner));
        assertEquals(owner, tob.getDeviceOwner());
        assertNotNull(tob.getRunningAppProcesses());
        // The verify answer is the only callback value here and is 1.
        tob.appCopyrightVerify("com.example.kiosk", replies::add);
        assertEquals(List.of(1), replies);
    }

    @Test
    public void settingsSwitchesAndPermissions() throws RemoteException {
        assertEquals(0, tob.setTimeZone("Europe/Paris"));
        // A valid time zone id is accepted with 0 and an unknown one refused with 1.
        assertEquals(1, tob.setTimeZone("Mars/Base"));
        assertEquals(0, tob.setSystemTime(12, 30, 5));
        assertEquals(0, tob.setScreenResolution(1920, 1080));
        assertArrayEquals(new int[]{1920, 1080}, tob.getScreenResolution());
        assertEquals(0, tob.setMRCollisionAlertSensitivity(0.5f));
        // The float must come back exactly, with a delta of 0.
        assertEquals(0.5f, tob.getMRCollisionAlertSensitivity(), 0f);
        tob.pbsSwitchSystemFunction(0, PBS_SwitchEnum.S_ON.getIndex(), replies::add, 0);
        tob.pbsRequestSystemPermissionAsync(SystemPermission.SYS_OPS_PERMISSION_ALERT_WINDOW, true, replies::add);
        // The switch answers 0 and the permission request 1, in call order.
        assertEquals(List.of(0, 1), replies);
        assertEquals(0, tob.setBrowserHomePage("https://example.org/"));
        // The home page is read back as set.
        assertEquals("https://example.org/", tob.getBrowserHomePage());
    }

    @Test
    public void permissionAnsweredUnsupportedIsRefused() throws RemoteException {
        Binder binder = new Binder();
        // A dynamic proxy implements IToBService. asBinder returns the binder; every other method
        // takes the IBundleCallback in its third argument, answers it with
        // MessageConstant.unSupportedBundle for the name in the first argument, and returns true.
        // attachInterface makes queryLocalInterface return the proxy for this descriptor, so an
        // AIDL asInterface on this binder yields the proxy object directly.
        binder.attachInterface((IToBService) Proxy.newProxyInstance(IToBService.class.getClassLoader(), new Class<?>[]{IToBService.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("asBinder")) return binder;
                    ((IBundleCallback) args[2]).callBack(MessageConstant.unSupportedBundle((String) args[0]));
                    return true;
                }), "com.prilevik.tobservice.interfaces.IToBService");
        // Registered for the same component, so the bind below reaches this binder instead of the
        // one from setUp.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.prilevik.tobservice", "com.prilevik.tobservice.service.ToBService"), binder);
        ToBServiceHelper.getInstance().bindTobService(app);
        ShadowLooper.idleMainLooper();
        ((IToBServiceProxy) ToBServiceHelper.getInstance().getServiceBinder())
                .pbsRequestSystemPermissionAsync(SystemPermission.SYS_OPS_PERMISSION_ALERT_WINDOW, true, replies::add);
        // The client turns the unsupported answer into 1 for the caller.
        assertEquals(List.of(1), replies);
    }

    @Test
    public void wifiNetworksAreConfiguredAndJoined() throws RemoteException {
        assertEquals(0, tob.pbsConfigWifi("lab", "secret", 0));
        // The configured list holds only the network just added.
        assertArrayEquals(new String[]{"lab"}, tob.pbsGetConfiguredWifi(0));
        WifiConfiguration known = new WifiConfiguration();
        known.SSID = "lab";
        WifiConfiguration unknown = new WifiConfiguration();
        unknown.SSID = "elsewhere";
        tob.connectWifi(known, replies::add);
        tob.connectWifi(unknown, replies::add);
        // Joining a configured network answers 0 and an unknown one 1.
        assertEquals(List.of(0, 1), replies);
        tob.pbsControlSetAutoConnectWIFI("office", "pw", 0, boolReply());
        assertEquals("office", tob.pbsGetAutoConnectWiFiConfig(0));
        // setStaticIpConfiguration takes no callback and adds nothing to replies.
        assertNotNull(tob.setStaticIpConfiguration(known, null, "255.255.255.0", null, null));
        tob.setWifiP2PDeviceName("Booth 3", replies::add, 0);
        tob.setWifiP2PDeviceName("", replies::add, 0);
        // After the two joins come true from the auto-connect callback, then 0 for a non-empty
        // device name and 1 for an empty one. The name read back is still the non-empty one, so
        // the refused name was not stored.
        assertEquals(List.of(0, 1, true, 0, 1), replies);
        assertEquals("Booth 3", tob.getWifiP2PDeviceName(0));
    }

    @Test
    public void castingDisplaysAndPicoCast() throws RemoteException {
        List<List<PBS_WifiDisplayModel>> reported = new ArrayList<>();
        tob.pbsSetWDModelsCallback(new IWDModelsCallback.Stub() {
            @Override
            public void callback(List<PBS_WifiDisplayModel> list) {
                // Each report is copied so that a later report cannot change an earlier entry.
                reported.add(new ArrayList<>(list));
            }
        });
        tob.pbsConnectWifiDisplay(new PBS_WifiDisplayModel("02:00:00:00:00:01", "Living room"));
        tob.pbsRenameWifiDisplay("02:00:00:00:00:01", "Lounge");
        assertEquals("Lounge", tob.pbsGetConnectedWD().deviceName);
        // Connecting reports once and renaming reports again, so the second report carries the new
        // name.
        assertEquals("Lounge", reported.get(1).get(0).deviceName);
        tob.pbsDisConnectWifiDisplay();
        // After disconnecting, no display is reported as connected.
        assertNull(tob.pbsGetConnectedWD());

        // Setting an option before init is refused with 1. After init the same call gives 0, and
        // the option reads back as ENABLE.
        assertEquals(1, tob.pbsPicoCastSetOption(PBS_PICOCastOptionOrStatusEnum.OPTION_AUDIO_ENABLE, PBS_PICOCastOptionValueEnum.ENABLE, 0));
        assertEquals(0, tob.pbsPicoCastInit(intReply(), 0));
        assertEquals(0, tob.pbsPicoCastSetOption(PBS_PICOCastOptionOrStatusEnum.OPTION_AUDIO_ENABLE, PBS_PICOCastOptionValueEnum.ENABLE, 0));
        assertEquals(PBS_PICOCastOptionValueEnum.ENABLE, tob.pbsPicoCastGetOptionOrStatus(PBS_PICOCastOptionOrStatusEnum.OPTION_AUDIO_ENABLE, 0));
        // The normal URL uses the cast scheme.
        assertTrue(tob.pbsPicoCastGetUrl(PBS_PICOCastUrlTypeEnum.NORMAL_URL, 0).startsWith("cast://"));
        assertEquals(0, tob.pbsPicoCastStopCast(0));
        // Stopping a second time is refused with 1.
        assertEquals(1, tob.pbsPicoCastStopCast(0));
    }

    @Test
    public void kioskPlayerPlaysSeeksAndPauses() throws RemoteException {
        tob.pbsPlayerStart("/sdcard/intro.mp4");
        tob.pbsPlayerSeekVideo(1500);
        tob.pbsPlayerPause("/sdcard/intro.mp4");
        tob.pbsPlayerGetCurProgress("/sdcard/intro.mp4", new ILongCallback.Stub() {
            @Override
            public void callback(long value) {
                replies.add(value);
            }
        });
        tob.pbsPlayerGetCurPlayState(intReply());
        // Progress comes back as a long equal to the seek position, 1500, and the play state as 3.
        assertEquals(List.of(1500L, 3), replies);
    }

    @Test
    public void largeSpaceBoundaryMarkersAndMaps() throws Exception {
        // The quick-mode callback gives the first entry in replies, answered 0.
        tob.openLargeSpaceQuickMode(4, 2, 1, true, 1.5f, 30, replies::add);
        LargeSpaceQuickModeInfo info = tob.getLargeSpaceQuickModeInfo();
        assertTrue(info.status);
        assertEquals(4, info.length);
        Point3D[] corners = tob.getLargeSpaceBoundsInfo();
        assertEquals(4, corners.length);
        // With length 4 and 2 as the second argument, four corners come back and the second has x
        // equal to 2.
        assertEquals(2f, corners[1].x, 0f);
        LargeSpaceBoundsInfo[] bounds = tob.getLargeSpaceBoundsInfoWithType();
        assertEquals(4, bounds[0].getBounds().size());

        List<MarkerInfoF[]> markers = new ArrayList<>();
        tob.setMarkerInfoCallbackF(markers::add);
        assertEquals(0, tob.startRoomMark());
        // startRoomMark returns 0, and by then the marker callback has been called at least twice,
        // the second time with one marker.
        assertEquals(1, markers.get(1).length);

        File map = folder.newFile("hall.map");
        tob.importMapByPath(map.getPath(), intReply(), 0);
        tob.isMapInEffect(map.getPath(), intReply(), 0);
        tob.importMapByPath(map.getPath() + ".missing", intReply(), 0);
        // Traced in call order: quick mode 0, import of the existing file 0, isMapInEffect 0, and
        // import of a missing path 1.
        assertEquals(List.of(0, 0, 0, 1), replies);
    }

    @Test
    public void virtualDisplaysAreCreatedUsedAndReleased() {
        int id = tob.createVirtualDisplay(null, "side", null, 1280, 720, 320, 0);
        // Display ids start at 1.
        assertTrue(id >= 1);
        assertEquals(0, tob.resizeVirtualDisplay(id, 640, 360, 160));
        assertEquals(0, tob.startApp(id, new Intent().setClassName("com.example.kiosk", "com.example.kiosk.Main")));
        assertEquals(0, tob.releaseVirtualDisplay(id));
        // A released id is refused with 1 when it is released again.
        assertEquals(1, tob.releaseVirtualDisplay(id));
    }

    @Test
    public void overlayDialogsShowAndHide() {
        assertEquals(0, tob.showGlobalDialogByType("notice", null, "Title", "Body", 3000, 10, 1, 0));
        tob.hideGlobalDialogByType("notice");
        assertEquals(0, tob.showGlobalTipsDialog(null, "Tip", 1000, 1, 0));
        tob.scanQRCode(replies::add);
        assertEquals(1, replies.size());
        // scanQRCode answers once, with null.
        assertNull(replies.get(0));
    }

    @Test
    public void fileCopyAndSystemUpdates() throws Exception {
        File source = folder.newFile("config.json");
        Files.write(source.toPath(), "{}".getBytes());
        File target = new File(folder.getRoot(), "copy.json");
        assertEquals(0, tob.fileCopy(source.getPath(), target.getPath(), new IFileCopyCallback.Stub() {
            @Override
            public void onCopyFinish(int errorCode) {
                replies.add(errorCode);
            }
        }));
        // The copy exists with the same content once fileCopy returns.
        assertEquals("{}", new String(Files.readAllBytes(target.toPath())));

        ISystemUpdateCallback.Stub update = new ISystemUpdateCallback.Stub() {
            @Override
            public void onUpdateResult(int code) {
                replies.add(code);
            }
        };
        OffLineSystemUpdateConfig config = new OffLineSystemUpdateConfig();
        // Without otaFilePath the offline update returns 1; with the copied file as its path it
        // returns 0. The online update returns 1.
        assertEquals(1, tob.offlineSystemUpdate(config, update));
        config.otaFilePath = source.getPath();
        assertEquals(0, tob.offlineSystemUpdate(config, update));
        assertEquals(1, tob.onlineSystemUpdate(update));
        // Four calls took a callback but only three values arrived, 0, 0 and 1, so not every call
        // answers through its callback.
        assertEquals(List.of(0, 0, 1), replies);
    }
}
