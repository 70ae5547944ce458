/*
 * Adapts an IToBService binder interface to IToBServiceProxy. Methods reach the service in one of
 * two ways. Many pbs* methods forward their arguments unchanged and let RemoteException reach the
 * caller. The other methods pack their arguments into a new Bundle under fixed string keys and
 * send it with an action string through pbsCommonMessageLocked, which returns a reply Bundle, or
 * through pbsCommonMessageAsync, whose reply arrives in an IBundleCallback stub. These wrappers
 * catch RemoteException, print it, and return a fallback value, usually 1. Two methods unpack
 * gzip-compressed, Java-serialized arrays through an ObjectInputStream that only resolves an
 * allowed set of classes. The only instance state is the service reference.
 */
package com.prilevik.tobservice.impl;

import android.app.ActivityManager;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.net.wifi.WifiConfiguration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.CpuUsageInfo;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.InputEvent;
import android.view.Surface;

import com.prilevik.tobservice.enums.PBS_ControllerKeyEnum;
import com.prilevik.tobservice.enums.PBS_ControllerPairTimeEnum;
import com.prilevik.tobservice.enums.PBS_CustomizeSettingsTabEnum;
import com.prilevik.tobservice.enums.PBS_DeviceControlEnum;
import com.prilevik.tobservice.enums.PBS_HomeEventEnum;
import com.prilevik.tobservice.enums.PBS_HomeFunctionEnum;
import com.prilevik.tobservice.enums.PBS_PICOCastOptionOrStatusEnum;
import com.prilevik.tobservice.enums.PBS_PICOCastOptionValueEnum;
import com.prilevik.tobservice.enums.PBS_PICOCastUrlTypeEnum;
import com.prilevik.tobservice.enums.PBS_PackageControlEnum;
import com.prilevik.tobservice.enums.PBS_PowerOnOffLogoEnum;
import com.prilevik.tobservice.enums.PBS_ScreenOffDelayTimeEnum;
import com.prilevik.tobservice.enums.PBS_ScreencastAudioOutputEnum;
import com.prilevik.tobservice.enums.PBS_SleepDelayTimeEnum;
import com.prilevik.tobservice.enums.PBS_StartVRSettingsEnum;
import com.prilevik.tobservice.enums.PBS_SwitchEnum;
import com.prilevik.tobservice.enums.PBS_SystemFunctionSwitchEnum;
import com.prilevik.tobservice.enums.PBS_SystemInfoEnum;
import com.prilevik.tobservice.enums.PBS_USBConfigModeEnum;
import com.prilevik.tobservice.enums.PBS_VideoPlayMode;
import com.prilevik.tobservice.enums.PBS_WifiDisplayModel;
import com.prilevik.tobservice.interfaces.IBoolCallback;
import com.prilevik.tobservice.interfaces.IBundleCallback;
import com.prilevik.tobservice.interfaces.IBytesCallback;
import com.prilevik.tobservice.interfaces.IFileCopyCallback;
import com.prilevik.tobservice.interfaces.IGetControllerPairTimeCallback;
import com.prilevik.tobservice.interfaces.IIntCallback;
import com.prilevik.tobservice.interfaces.ILongCallback;
import com.prilevik.tobservice.interfaces.IStringCallback;
import com.prilevik.tobservice.interfaces.ISystemUpdateCallback;
import com.prilevik.tobservice.interfaces.IToBService;
import com.prilevik.tobservice.interfaces.IToBServiceProxy;
import com.prilevik.tobservice.interfaces.IWDJsonCallback;
import com.prilevik.tobservice.interfaces.IWDModelsCallback;
import com.prilevik.tobservice.message.BundleUtils;
import com.prilevik.tobservice.model.Date;
import com.prilevik.tobservice.model.IPDModel;
import com.prilevik.tobservice.model.LargeSpaceBoundsInfo;
import com.prilevik.tobservice.model.LargeSpaceQuickModeInfo;
import com.prilevik.tobservice.model.MarkerInfo;
import com.prilevik.tobservice.model.MarkerInfoF;
import com.prilevik.tobservice.model.OffLineSystemUpdateConfig;
import com.prilevik.tobservice.model.PicoCastMediaFormat;
import com.prilevik.tobservice.model.Point3D;
import com.prilevik.tobservice.model.ServiceVersion;
import com.prilevik.tobservice.model.Switch;
import com.prilevik.tobservice.model.SystemPermission;
import com.prilevik.tobservice.model.Time;
import com.prilevik.tobservice.model.TimingOnOffTimeModel;
import com.prilevik.tobservice.model.TimingOnOffTimeModelTwo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.InetAddress;
import java.util.function.Consumer;
import java.util.zip.GZIPInputStream;

/**
 * Each wrapper builds its own request Bundle inside the call, so separate calls never share
 * request data through this object.
 */
public final class ToBServiceProxyImpl implements IToBServiceProxy {

    /**
     * Used only by the Log.e calls in offlineSystemUpdate.
     */
    private static final String TAG = "ToBServiceProxyImpl";

    /**
     * Every delegating pbs* method calls this directly. The Bundle-based wrappers also reach it,
     * through pbsCommonMessageLocked and pbsCommonMessageAsync, which forward to it.
     */
    private final IToBService service;

    /**
     * Stores the interface as given. asBinder is the only method that checks it for null; every
     * other method dereferences it on use.
     */
    public ToBServiceProxyImpl(IToBService service) {
        this.service = service;
    }

    /**
     * Returns everything before the last dot of a binary class name, or "" when the name has no
     * dot. "com.prilevik.tobservice.model.Point3D" gives "com.prilevik.tobservice.model". A nested name such
     * as "a.b.Outer$Inner" gives "a.b", so a nested class counts as being in its outer class's
     * package.
     */
    private static String packageOf(String className) {
        // lastIndexOf takes the final dot, so "java.lang.String" gives "java.lang". A dotless name
        // such as "F" gives -1, and so the empty package.
        int dot = className.lastIndexOf('.');
        return dot < 0 ? "" : className.substring(0, dot);
    }

    /**
     * Builds an ObjectInputStream that resolves only classes from modelType's own package, from
     * java.lang and java.util.ArrayList, and refuses every dynamic proxy class. Every class descriptor in the stream
     * passes through resolveClass: array types, element types and each serializable superclass. A
     * model class whose serializable superclass sits in another package therefore cannot be read
     * at all. The package test is an exact match, so subpackages of the model package are refused
     * as well. The ObjectInputStream constructor reads the stream header at once, so an empty or
     * corrupt stream fails when this method is called, before readObject.
     */
    private static ObjectInputStream newModelObjectInputStream(InputStream in, Class<?> modelType) throws IOException {
        // Computed once per stream, so every descriptor in that stream is compared with the same
        // package string.
        final String modelPackage = packageOf(modelType.getName());
        // ObjectInputStream calls these two hooks before loading any class named in the stream, so
        // throwing from them stops the class from ever being loaded.
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Array descriptors carry JVM names such as "[Lcom.prilevik.tobservice.model.Point3D;"
                // or "[[F". The element type is recovered from them so that an array is judged by
                // what it holds.
                String name = desc.getName();
                // Stripping every leading '[' reduces nested arrays to one element name: "[[F"
                // becomes "F" and "[[Ljava.lang.String;" becomes "Ljava.lang.String;".
                String element = name;
                while (element.startsWith("[")) {
                    element = element.substring(1);
                }
                // Object element types arrive as "L...;". Dropping the first and last characters
                // turns "Ljava.lang.String;" into "java.lang.String".
                if (element.startsWith("L") && element.endsWith(";")) {
                    element = element.substring(1, element.length() - 1);
                } else if (element.length() == 1 && !element.equals(name)) {
                    return super.resolveClass(desc);
                }
                // "[Lcom.prilevik.tobservice.model.Point3D;" yields package "com.prilevik.tobservice.model"
                // and resolves when modelType is Point3D. "java.util.ArrayList" is let through by
                // name, as LargeSpaceBoundsInfo keeps its points in one; the rest of java.util is
                // refused. Allowing java.lang lets String, boxed numbers, Number and Enum
                // through; Enum is needed when a model field holds an enum constant.
                String pkg = packageOf(element);
                // The comparison is exact. "java.lang.reflect.Method" has package
                // "java.lang.reflect" and is refused. "java.util.HashMap" fails both the package
                // test and the ArrayList name test.
                if (pkg.equals(modelPackage) || pkg.equals("java.lang") || element.equals("java.util.ArrayList")) {
                    return super.resolveClass(desc);
                }
                // InvalidClassException is an IOException, so it surfaces from readObject. Both
                // callers catch Exception and then return null.
                throw new InvalidClassException(name, "Unexpected class in stream");
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                // Thrown whatever interface names the stream lists, so no proxy interface is ever
                // looked up.
                throw new InvalidClassException("Unexpected proxy class in stream");
            }
        };
    }

    @Override
    public void pbsFreezeScreen(boolean bFreeze) throws RemoteException {
        // Pure pass-through: the argument goes to the service unchanged and any RemoteException
        // reaches the caller. The Bundle-based methods further down catch it instead.
        this.service.pbsFreezeScreen(bFreeze);
    }

    @Override
    public void pbsAppSetAPPAsHome(String packageName, String className, int displayId) throws RemoteException {
        // The three values are forwarded as they are. The Two variant below takes a PBS_SwitchEnum
        // and a package name, with no class name or display id.
        this.service.pbsAppSetAPPAsHome(packageName, className, displayId);
    }

    @Override
    public void pbsAppSetAPPAsHomeTwo(PBS_SwitchEnum iEnabled, String packageName) throws RemoteException {
        this.service.pbsAppSetAPPAsHomeTwo(iEnabled, packageName);
    }

    @Override
    public void pbsAppKeepAlive(String packageName, boolean iEnabled, int displayId) throws RemoteException {
        // The keep-alive flag and display id are forwarded unchanged; whatever the service does
        // with them is its own concern.
        this.service.pbsAppKeepAlive(packageName, iEnabled, displayId);
    }

    @Override
    public int pbsInstallOTAPackage(String packageName, int displayId) throws RemoteException {
        // The int result is the service's own return value, passed back untouched.
        return this.service.pbsInstallOTAPackage(packageName, displayId);
    }

    @Override
    public void pbsUpdateWifiDisplays() throws RemoteException {
        this.service.pbsUpdateWifiDisplays();
    }

    @Override
    public void pbsConnectWifiDisplay(PBS_WifiDisplayModel wifiDisplayModel) throws RemoteException {
        // The PBS_WifiDisplayModel is marshalled by the binder interface itself; this proxy does
        // not read it.
        this.service.pbsConnectWifiDisplay(wifiDisplayModel);
    }

    @Override
    public void pbsDisConnectWifiDisplay() throws RemoteException {
        this.service.pbsDisConnectWifiDisplay();
    }

    @Override
    public void pbsForgetWifiDisplay(String displayName) throws RemoteException {
        this.service.pbsForgetWifiDisplay(displayName);
    }

    @Override
    public PBS_WifiDisplayModel pbsGetConnectedWD() throws RemoteException {
        // Returns the service's model object directly, including null if the service gives none.
        return this.service.pbsGetConnectedWD();
    }

    @Override
    public void pbsRenameWifiDisplay(String deviceAddress, String newName) throws RemoteException {
        this.service.pbsRenameWifiDisplay(deviceAddress, newName);
    }

    @Override
    public void pbsScreenOff() throws RemoteException {
        this.service.pbsScreenOff();
    }

    @Override
    public void pbsScreenOn() throws RemoteException {
        this.service.pbsScreenOn();
    }

    @Override
    public void pbsKillAppsByPidOrPackageName(int[] pid, String[] pkgNames, int displayId) throws RemoteException {
        // Both arrays go over together in one call, so a caller can pass pids, package names, or
        // both in a single request.
        this.service.pbsKillAppsByPidOrPackageName(pid, pkgNames, displayId);
    }

    @Override
    public void pbsStartRecordScreenBySurface(Surface displaySurface, int width, int height, int displayId) throws RemoteException {
        // The Surface is handed straight to the service. Recording for that display is ended
        // through pbsStopRecordScreenBySurface with the same displayId.
        this.service.pbsStartRecordScreenBySurface(displaySurface, width, height, displayId);
    }

    @Override
    public void pbsStopRecordScreenBySurface(int displayId) throws RemoteException {
        this.service.pbsStopRecordScreenBySurface(displayId);
    }

    @Override
    public void pbsKillBackgroundAppsWithWhiteList(String[] whiteListPackageNames, int displayId) throws RemoteException {
        this.service.pbsKillBackgroundAppsWithWhiteList(whiteListPackageNames, displayId);
    }

    @Override
    public String[] pbsGetConfiguredWifi(int displayId) throws RemoteException {
        return this.service.pbsGetConfiguredWifi(displayId);
    }

    @Override
    public void pbsPropertySetPowerOnOffLogo(PBS_PowerOnOffLogoEnum iEnabled, String packageName, int displayId, IBoolCallback callback) throws RemoteException {
        // The result reaches the caller only through the IBoolCallback, which the service receives
        // unchanged.
        this.service.pbsPropertySetPowerOnOffLogo(iEnabled, packageName, displayId, callback);
    }

    @Override
    public void pbsPropertySetHomeKey(PBS_HomeEventEnum event, PBS_HomeFunctionEnum function, IBoolCallback callback) throws RemoteException {
        this.service.pbsPropertySetHomeKey(event, function, callback);
    }

    @Override
    public void pbsPropertySetHomeKeyAll(PBS_HomeEventEnum event, PBS_HomeFunctionEnum function, int functionParam1, String functionParam2, String functionParam3, IBoolCallback callback) throws RemoteException {
        // The general form of pbsPropertySetHomeKey, with three extra function parameters of mixed
        // int and String type.
        this.service.pbsPropertySetHomeKeyAll(event, function, functionParam1, functionParam2, functionParam3, callback);
    }

    @Override
    public String pbsPropertyGetHomKeyStatus(PBS_HomeEventEnum event, int displayId) throws RemoteException {
        return this.service.pbsPropertyGetHomKeyStatus(event, displayId);
    }

    @Override
    public void pbsResetAllKeyToDefault(IBoolCallback callback) throws RemoteException {
        // The completion report is left entirely to the callback passed in.
        this.service.pbsResetAllKeyToDefault(callback);
    }

    @Override
    public void pbsPropertyDisablePowerKey(boolean iDisableShortPressKey, boolean iDisableLongPressKey, IIntCallback callback) throws RemoteException {
        // The two flags are independent, so short press and long press can be disabled separately
        // in one call.
        this.service.pbsPropertyDisablePowerKey(iDisableShortPressKey, iDisableLongPressKey, callback);
    }

    @Override
    public String pbsPropertyGetPowerKeyStatus(int displayId) throws RemoteException {
        return this.service.pbsPropertyGetPowerKeyStatus(displayId);
    }

    @Override
    public void pbsControlSetDeviceAction(PBS_DeviceControlEnum EDeviceControl, IIntCallback callback) throws RemoteException {
        this.service.pbsControlSetDeviceAction(EDeviceControl, callback);
    }

    @Override
    public Bundle pbsCommonMessageLocked(String action, Bundle extraParams) throws RemoteException {
        // The synchronous channel behind most wrappers in this class. It returns the service's
        // reply Bundle, and several callers check it for null before reading.
        return this.service.pbsCommonMessageLocked(action, extraParams);
    }

    @Override
    public boolean pbsCommonMessageAsync(String action, Bundle extraParams, IBundleCallback callBack) throws RemoteException {
        // The asynchronous channel. Every caller in this class ignores the boolean and reads the
        // outcome in the IBundleCallback instead.
        return this.service.pbsCommonMessageAsync(action, extraParams, callBack);
    }

    @Override
    public String pbsStateGetDeviceInfo(PBS_SystemInfoEnum infoTypeEnum, int displayId) throws RemoteException {
        return this.service.pbsStateGetDeviceInfo(infoTypeEnum, displayId);
    }

    @Override
    public void pbsStartVrSettingsItem(PBS_StartVRSettingsEnum iType, boolean iShowAddress, int displayId) throws RemoteException {
        this.service.pbsStartVrSettingsItem(iType, iShowAddress, displayId);
    }

    @Override
    public int pbsPicoCastInit(IIntCallback callback, int displayId) throws RemoteException {
        // Returns the service's int code at once; later status arrives through the IIntCallback.
        return this.service.pbsPicoCastInit(callback, displayId);
    }

    @Override
    public PBS_PICOCastOptionValueEnum pbsPicoCastGetOptionOrStatus(PBS_PICOCastOptionOrStatusEnum optionEnum, int displayId) throws RemoteException {
        return this.service.pbsPicoCastGetOptionOrStatus(optionEnum, displayId);
    }

    @Override
    public int pbsPicoCastSetOption(PBS_PICOCastOptionOrStatusEnum optionEnum, PBS_PICOCastOptionValueEnum option, int displayId) throws RemoteException {
        // optionEnum selects which option to set and option is the value, matching the enum that
        // pbsPicoCastGetOptionOrStatus returns.
        return this.service.pbsPicoCastSetOption(optionEnum, option, displayId);
    }

    @Override
    public String pbsPicoCastGetUrl(PBS_PICOCastUrlTypeEnum urlTypeEnum, int displayId) throws RemoteException {
        return this.service.pbsPicoCastGetUrl(urlTypeEnum, displayId);
    }

    @Override
    public int pbsPicoCastStopCast(int displayId) throws RemoteException {
        return this.service.pbsPicoCastStopCast(displayId);
    }

    @Override
    public IBinder asBinder() {
        // A null service gives a null binder instead of throwing, so callers of asBinder must
        // handle null.
        if (this.service != null)
            return this.service.asBinder();
        else
            return null;
    }

    @Override
    public void pbsCloseMiracast() throws RemoteException {
        // Open, close and query for Miracast are three separate service calls, with no state kept
        // here.
        service.pbsCloseMiracast();
    }

    @Override
    public void pbsOpenMiracast() throws RemoteException {
        service.pbsOpenMiracast();
    }

    @Override
    public boolean pbsIsMiracastOn() throws RemoteException {
        return service.pbsIsMiracastOn();
    }

    @Override
    public void pbsEnableBackKey() throws RemoteException {
        // Enable and disable take no display id; the status query below does.
        service.pbsEnableBackKey();
    }

    @Override
    public void pbsDisableBackKey() throws RemoteException {
        service.pbsDisableBackKey();
    }

    @Override
    public int pbsGetBackKeyStatus(int displayId) throws RemoteException {
        return service.pbsGetBackKeyStatus(displayId);
    }

    @Override
    public int pbsCustomizeAppLibrary(String[] packageNames, PBS_SwitchEnum switchEnum, int displayId) throws RemoteException {
        // switchEnum tells the service whether to apply the customisation to the listed packages;
        // the array goes over unchanged.
        return service.pbsCustomizeAppLibrary(packageNames, switchEnum, displayId);
    }

    @Override
    public String pbsGetAppLibraryHideList(int displayId) throws RemoteException {
        return service.pbsGetAppLibraryHideList(displayId);
    }

    @Override
    public void pbsWriteConfigFileToDataLocal(String srcPackageName, String fileName, IBoolCallback callback) throws RemoteException {
        // Completion is reported only through the IBoolCallback.
        service.pbsWriteConfigFileToDataLocal(srcPackageName, fileName, callback);
    }

    @Override
    public void pbsTimingShutdown(int hour, int minute, int type, int offDays, int clearCache, boolean initial) throws RemoteException {
        // The direct service form of timed shutdown. openTimingShutdown and closeTimingShutdown
        // send the same kind of request as Bundles through pbsCommonMessageLocked instead.
        service.pbsTimingShutdown(hour, minute, type, offDays, clearCache, initial);
    }

    @Override
    public String pbsGetTimingShutdownStatus(int displayId) throws RemoteException {
        return service.pbsGetTimingShutdownStatus(displayId);
    }

    @Override
    public void pbsTimingStartup(int hour, int minute, int type, int offDays, int clearCache, boolean initial) throws RemoteException {
        // The startup counterpart of pbsTimingShutdown, with the same six parameters in the same
        // order.
        service.pbsTimingStartup(hour, minute, type, offDays, clearCache, initial);
    }

    @Override
    public String pbsGetTimingStartupStatus(int displayId) throws RemoteException {
        return service.pbsGetTimingStartupStatus(displayId);
    }

    @Override
    public String pbsGetSystemCountryCode(int displayId) throws RemoteException {
        return service.pbsGetSystemCountryCode(displayId);
    }

    @Override
    public int pbsSetSystemCountryCode(String countryCode, IIntCallback callback, int displayId) throws RemoteException {
        // Returns the service's immediate int and also hands over the callback for a later result.
        return service.pbsSetSystemCountryCode(countryCode, callback, displayId);
    }

    @Override
    public String pbsGetSystemLanguage(int displayId) throws RemoteException {
        return service.pbsGetSystemLanguage(displayId);
    }

    @Override
    public int pbsSetSystemLanguage(String language, int displayId) throws RemoteException {
        return service.pbsSetSystemLanguage(language, displayId);
    }

    @Override
    public int pbsConfigWifi(String SSID, String password, int displayId) throws RemoteException {
        // SSID and password are forwarded as given. The variants below also take a callback for
        // the result.
        return service.pbsConfigWifi(SSID, password, displayId);
    }

    @Override
    public void pbsControlSetAutoConnectWIFIWithErrorCodeCallback(String SSID, String password, int displayId, IIntCallback callback) throws RemoteException {
        // Like pbsControlSetAutoConnectWIFI further down, but the result arrives as an int error
        // code instead of a boolean.
        service.pbsControlSetAutoConnectWIFIWithErrorCodeCallback(SSID, password, displayId, callback);
    }

    @Override
    public void pbsControlClearAutoConnectWIFI(IBoolCallback callback) throws RemoteException {
        service.pbsControlClearAutoConnectWIFI(callback);
    }

    @Override
    public String pbsGetAutoConnectWiFiConfig(int displayId) throws RemoteException {
        return service.pbsGetAutoConnectWiFiConfig(displayId);
    }

    @Override
    public void pbsBTDeviceSetPairingConfirmation(BluetoothDevice device, boolean confirm, int diplayId) throws RemoteException {
        // BluetoothDevice is Parcelable, so it crosses the binder as is.
        service.pbsBTDeviceSetPairingConfirmation(device, confirm, diplayId);
    }

    @Override
    public CpuUsageInfo[] pbsGetCpuUsages() throws RemoteException {
        return service.pbsGetCpuUsages();
    }

    @Override
    public float[] pbsGetDeviceTemperatures(int type, int displayId) throws RemoteException {
        // type selects which temperatures the service reports; the float array comes back
        // unchanged.
        return service.pbsGetDeviceTemperatures(type, displayId);
    }

    @Override
    public void pbsControlSetAutoConnectWIFI(String SSID, String password, int displayId, IBoolCallback callback) throws RemoteException {
        service.pbsControlSetAutoConnectWIFI(SSID, password, displayId, callback);
    }

    @Override
    public String pbsGetAutoMiracastConfig(int displayId) throws RemoteException {
        return service.pbsGetAutoMiracastConfig(displayId);
    }

    @Override
    public void pbsStartScan() throws RemoteException {
        // Start and stop are separate calls with no state kept here, so each start must be paired
        // with a stop by the caller.
        service.pbsStartScan();
    }

    @Override
    public void pbsStopScan() throws RemoteException {
        service.pbsStopScan();
    }

    @Override
    public void pbsAcquireWakeLock() throws RemoteException {
        // Acquire and release are separate calls, so each acquire needs a matching release from
        // the caller.
        service.pbsAcquireWakeLock();
    }

    @Override
    public void pbsReleaseWakeLock() throws RemoteException {
        service.pbsReleaseWakeLock();
    }

    @Override
    public void pbsSetWDModelsCallback(IWDModelsCallback callback) throws RemoteException {
        // Registers the listener with the service; this proxy keeps no reference to it.
        service.pbsSetWDModelsCallback(callback);
    }

    @Override
    public void pbsSetWDJsonCallback(IWDJsonCallback callback) throws RemoteException {
        service.pbsSetWDJsonCallback(callback);
    }

    @Override
    public void pbsStartRecordAudio(AudioFormat recordFormat, IBytesCallback callback, int displayId) throws RemoteException {
        // Audio data arrives through the IBytesCallback until pbsStopRecordAudio is called with
        // the same displayId.
        service.pbsStartRecordAudio(recordFormat, callback, displayId);
    }

    @Override
    public void pbsStopRecordAudio(int displayId) throws RemoteException {
        service.pbsStopRecordAudio(displayId);
    }

    @Override
    public int pbsPicoCastGetShowAuthorization(int displayId) throws RemoteException {
        return service.pbsPicoCastGetShowAuthorization(displayId);
    }

    @Override
    public int pbsPicoCastSetShowAuthorization(int isOpen, int displayId) throws RemoteException {
        // isOpen is an int flag, not a boolean, and is forwarded without a range check.
        return service.pbsPicoCastSetShowAuthorization(isOpen, displayId);
    }

    @Override
    public void pbsControlSetPowerOffwithUSBCable(PBS_SwitchEnum isWith, int displayId) throws RemoteException {
        service.pbsControlSetPowerOffwithUSBCable(isWith, displayId);
    }

    @Override
    public PBS_SwitchEnum pbsControlGetPowerOffWithUSBCable(int displayId) throws RemoteException {
        // Reads back the PBS_SwitchEnum set by pbsControlSetPowerOffwithUSBCable for the given
        // display.
        return service.pbsControlGetPowerOffWithUSBCable(displayId);
    }

    @Override
    public void pbsRemoveControllerHomeKey(PBS_HomeEventEnum event) throws RemoteException {
        service.pbsRemoveControllerHomeKey(event);
    }

    @Override
    public void pbsRemoveBondBLEDevice(BluetoothDevice device, int displayId) throws RemoteException {
        service.pbsRemoveBondBLEDevice(device, displayId);
    }

    @Override
    public String pbsGetCurrentLauncher(int displayId) throws RemoteException {
        return service.pbsGetCurrentLauncher(displayId);
    }

    @Override
    public void pbsPlayerPrepare(String path) throws RemoteException {
        // Each player method passes the path through unchanged, so the caller must use the same
        // path string in later pause, stop and progress calls.
        service.pbsPlayerPrepare(path);
    }

    @Override
    public void pbsPlayerStart(String path) throws RemoteException {
        service.pbsPlayerStart(path);
    }

    @Override
    public void pbsPlayerPause(String path) throws RemoteException {
        service.pbsPlayerPause(path);
    }

    @Override
    public void pbsPlayerContinuePlay(String path) throws RemoteException {
        service.pbsPlayerContinuePlay(path);
    }

    @Override
    public void pbsPlayerStopPlayer(String path) throws RemoteException {
        service.pbsPlayerStopPlayer(path);
    }

    @Override
    public void pbsPlayerSetSingleVideoLoop(PBS_SwitchEnum isLoop) throws RemoteException {
        // The single-video and multi-video loop settings are separate calls, each taking its own
        // PBS_SwitchEnum.
        service.pbsPlayerSetSingleVideoLoop(isLoop);
    }

    @Override
    public void pbsPlayerSetMultiVideoLoop(PBS_SwitchEnum isLoop) throws RemoteException {
        service.pbsPlayerSetMultiVideoLoop(isLoop);
    }

    @Override
    public void pbsPlayerSetMultiVideoList(String listPath, IIntCallback callback) throws RemoteException {
        // The playlist location is sent as one path; the service reports the outcome through the
        // IIntCallback.
        service.pbsPlayerSetMultiVideoList(listPath, callback);
    }

    @Override
    public void pbsPlayerSetPlayerMode(PBS_VideoPlayMode playerMode) throws RemoteException {
        service.pbsPlayerSetPlayerMode(playerMode);
    }

    @Override
    public void pbsPlayerSeekVideo(long position) throws RemoteException {
        // The position is a long, passed unchanged.
        service.pbsPlayerSeekVideo(position);
    }

    @Override
    public void pbsPlayerSetMultiVideoJump(boolean isOpen) throws RemoteException {
        service.pbsPlayerSetMultiVideoJump(isOpen);
    }

    @Override
    public void pbsPlayerDeviceRecenter() throws RemoteException {
        service.pbsPlayerDeviceRecenter();
    }

    @Override
    public void pbsPlayerGetCurProgress(String path, ILongCallback callback) throws RemoteException {
        // The progress value arrives later through the ILongCallback, not as a return value.
        service.pbsPlayerGetCurProgress(path, callback);
    }

    @Override
    public void pbsPlayerGetDuration(String path, ILongCallback callback) throws RemoteException {
        service.pbsPlayerGetDuration(path, callback);
    }

    @Override
    public void pbsPlayerSetControlUI(PBS_SwitchEnum isShow) throws RemoteException {
        service.pbsPlayerSetControlUI(isShow);
    }

    @Override
    public void pbsPlayerPlayCompleteFinishLauncher(PBS_SwitchEnum finishLauncher) throws RemoteException {
        service.pbsPlayerPlayCompleteFinishLauncher(finishLauncher);
    }

    @Override
    public void pbsPlayerOpenPlayer(String path) throws RemoteException {
        service.pbsPlayerOpenPlayer(path);
    }

    @Override
    public void pbsExportMaps(IBoolCallback callback, int displayId) throws RemoteException {
        // Export and import report completion only through their IBoolCallback.
        service.pbsExportMaps(callback, displayId);
    }

    @Override
    public void pbsImportMaps(IBoolCallback callback, int displayId) throws RemoteException {
        service.pbsImportMaps(callback, displayId);
    }

    @Override
    public boolean pbsSaveLargeSpaceMaps(int displayId) throws RemoteException {
        // The boolean is the service's own result.
        return service.pbsSaveLargeSpaceMaps(displayId);
    }

    @Override
    public void pbsGetSwitchLargeSpaceStatus(IStringCallback callback, int displayId) throws RemoteException {
        service.pbsGetSwitchLargeSpaceStatus(callback, displayId);
    }

    @Override
    public void pbsPlayerGetCurPlayState(IIntCallback callback) throws RemoteException {
        // The play state arrives through the IIntCallback.
        service.pbsPlayerGetCurPlayState(callback);
    }

    @Override
    public int pbsGetSkipInitSettingPage(int displayId) throws RemoteException {
        return service.pbsGetSkipInitSettingPage(displayId);
    }

    @Override
    public int pbsSetSkipInitSettingPage(int skipInitSettingPage, int displayId) throws RemoteException {
        // The int is forwarded as given and the service's int result returned.
        return service.pbsSetSkipInitSettingPage(skipInitSettingPage, displayId);
    }

    @Override
    public int pbsGetVolumeKeyStatus(int displayId) throws RemoteException {
        return service.pbsGetVolumeKeyStatus(displayId);
    }

    /**
     * Disable and enable take no display id; pbsGetVolumeKeyStatus does.
     */
    @Override
    public void pbsDisableVolumeKey() throws RemoteException {
        service.pbsDisableVolumeKey();
    }

    @Override
    public void pbsEnableVolumeKey() throws RemoteException {
        service.pbsEnableVolumeKey();
    }

    @Override
    public void pbsPropertySetScreenOffDelay(PBS_ScreenOffDelayTimeEnum screenOffDelayTimeEnum, IIntCallback callback) throws RemoteException {
        // Sets the delay from a fixed enum, with the outcome reported through the callback. The
        // getter returns the same enum type.
        service.pbsPropertySetScreenOffDelay(screenOffDelayTimeEnum, callback);
    }

    @Override
    public PBS_ScreenOffDelayTimeEnum pbsPropertyGetScreenOffDelay(int displayId) throws RemoteException {
        return service.pbsPropertyGetScreenOffDelay(displayId);
    }

    @Override
    public void pbsPropertySetSleepDelay(PBS_SleepDelayTimeEnum sleepDelayTimeEnum) throws RemoteException {
        // No result is returned; pbsPropertyGetSleepDelay reads the value back.
        service.pbsPropertySetSleepDelay(sleepDelayTimeEnum);
    }

    @Override
    public PBS_SleepDelayTimeEnum pbsPropertyGetSleepDelay(int displayId) throws RemoteException {
        return service.pbsPropertyGetSleepDelay(displayId);
    }

    @Override
    public String pbsGetTimingShutDownStatusTwo(int displayId) {
        try {
            // An empty Bundle is sent; the action name alone selects the query.
            Bundle bundle = pbsCommonMessageLocked("GET_TIMING_SHUTDOWN_STATUS",
                    new Bundle());
            // The status is read as a String under "key_result_code", the key that most other
            // methods read as an int. A reply without it gives null, and a RemoteException also
            // gives null.
            return bundle.getString("key_result_code", null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int openTimingShutdown(int repeatType, int hour, int minute, int week, int date) {
        // Shares openTimingOnOff with openTimingStartup; only the action string differs.
        return openTimingOnOff("OPEN_TIMING_SHUTDOWN", repeatType, hour, minute, week, date);
    }

    @Override
    public int openTimingShutdown(int hour, int minute, int week) {
        // The three-argument form uses TimingOnOffTimeModelTwo and a separate action ending in
        // "_TWO". A missing key or a RemoteException gives 1.
        Bundle bundle = BundleUtils.zipJson(new TimingOnOffTimeModelTwo(hour, minute, week).asJson());
        try {
            Bundle result = pbsCommonMessageLocked("OPEN_TIMING_SHUTDOWN_TWO", bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int closeTimingShutdown() {
        // Empty request; closeTimingOnOff differs from closeTimingStartup only in the action name.
        return closeTimingOnOff("CLOSE_TIMING_SHUTDOWN");
    }

    @Override
    public String pbsGetTimingStartupStatusTwo(int displayId) {
        try {
            // The startup family uses lower-case action strings, while the shutdown family uses
            // upper case. They are compared as exact strings, so the case must stay as written.
            Bundle bundle = pbsCommonMessageLocked("get_timing_startup_status", new Bundle());
            return bundle.getString("key_result_code", null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int openTimingStartup(int repeatType, int hour, int minute, int week, int date) {
        // Same payload layout as openTimingShutdown, sent under "open_timing_startup".
        return openTimingOnOff("open_timing_startup", repeatType, hour, minute, week, date);
    }

    @Override
    public int openTimingStartup(int hour, int minute, int week) {
        // The three-argument startup form, mirroring openTimingShutdown(hour, minute, week).
        Bundle bundle = BundleUtils.zipJson(new TimingOnOffTimeModelTwo(hour, minute, week).asJson());
        try {
            Bundle result = pbsCommonMessageLocked("open_timing_startup_two", bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int closeTimingStartup() {
        // Empty request under "close_timing_startup".
        return closeTimingOnOff("close_timing_startup");
    }

    @Override
    public int pbsIsInitSettingComplete(int displayId) throws RemoteException {
        return service.pbsIsInitSettingComplete(displayId);
    }

    @Override
    public int pbsSetScreenCastAudioOutput(PBS_ScreencastAudioOutputEnum screencastAudioOutput, int displayId) throws RemoteException {
        // The enum goes to the service unchanged and its int code is returned.
        return service.pbsSetScreenCastAudioOutput(screencastAudioOutput, displayId);
    }

    @Override
    public PBS_ScreencastAudioOutputEnum pbsGetScreenCastAudioOutput(int displayId) throws RemoteException {
        return service.pbsGetScreenCastAudioOutput(displayId);
    }

    @Override
    public int pbsGetEnterKeyStatus(int displayId) throws RemoteException {
        // The Enter key has the same enable, disable and status trio as the Back and Volume keys.
        return service.pbsGetEnterKeyStatus(displayId);
    }

    @Override
    public void pbsDisableEnterKey() throws RemoteException {
        service.pbsDisableEnterKey();
    }

    @Override
    public void pbsEnableEnterKey() throws RemoteException {
        service.pbsEnableEnterKey();
    }

    @Override
    public void pbsRecord() throws RemoteException {
        // Record and capture take no arguments and return nothing, so no outcome is reported here.
        service.pbsRecord();
    }

    @Override
    public void pbsCapture() throws RemoteException {
        service.pbsCapture();
    }

    @Override
    public int pbsSetControllerKeyState(PBS_ControllerKeyEnum enumValue, PBS_SwitchEnum switchEnum, int displayId) throws RemoteException {
        // enumValue picks the controller key and switchEnum its new state. The service's int
        // result is returned.
        return service.pbsSetControllerKeyState(enumValue, switchEnum, displayId);
    }

    @Override
    public int pbsGetControllerKeyState(PBS_ControllerKeyEnum enumValue, int displayId) throws RemoteException {
        return service.pbsGetControllerKeyState(enumValue, displayId);
    }

    @Override
    public void pbsSetControllerPairTime(PBS_ControllerPairTimeEnum enumValue, IIntCallback callback, int displayId) throws RemoteException {
        // The pair time is set from a fixed enum, and the outcome comes back through the
        // IIntCallback.
        service.pbsSetControllerPairTime(enumValue, callback, displayId);
    }

    @Override
    public void pbsGetControllerPairTime(IGetControllerPairTimeCallback callback, int displayId) throws RemoteException {
        // The current pair time is delivered through the dedicated callback type, not returned.
        service.pbsGetControllerPairTime(callback, displayId);
    }

    @Override
    public int[] pbsGetControllerBattery(int displayId) throws RemoteException {
        // Returns the service's array unchanged; this proxy gives no meaning to its indices.
        return service.pbsGetControllerBattery(displayId);
    }

    @Override
    public int pbsGetControllerConnectState(int displayId) throws RemoteException {
        return service.pbsGetControllerConnectState(displayId);
    }

    @Override
    public int pbsStartActivity(String packageName, String activityName, String data, String type, String[] category, int[] flags, int displayId) throws RemoteException {
        // All intent parts are passed separately as strings and arrays, and the service builds the
        // launch from them.
        return service.pbsStartActivity(packageName, activityName, data, type, category, flags, displayId);
    }

    @Override
    public void pbsControlAPPManger(PBS_PackageControlEnum packageControlEnum, String packageName, int displayId, IIntCallback callback) throws RemoteException {
        // The enum picks the package operation, and the result comes back through the
        // IIntCallback.
        service.pbsControlAPPManger(packageControlEnum, packageName, displayId, callback);
    }

    @Override
    public int pbsCustomizeSettingsTabStatus(PBS_CustomizeSettingsTabEnum settingsTabEnum, PBS_SwitchEnum switchEnum, int displayId) throws RemoteException {
        return service.pbsCustomizeSettingsTabStatus(settingsTabEnum, switchEnum, displayId);
    }

    @Override
    public PBS_SwitchEnum pbsGetCustomizeSettingsTabStatus(PBS_CustomizeSettingsTabEnum settingsTabEnum, int displayId) throws RemoteException {
        // Reads back the PBS_SwitchEnum set by pbsCustomizeSettingsTabStatus for the same tab.
        return service.pbsGetCustomizeSettingsTabStatus(settingsTabEnum, displayId);
    }

    @Override
    public void pbsSetIPD(float ipd, Consumer<Integer> callback) {
        try {
            // The IPD value is wrapped in an IPDModel, turned to JSON, and packed by
            // BundleUtils.zipJson. The result is read later inside the stub.
            pbsCommonMessageAsync("method://set_ipd", BundleUtils.zipJson(new IPDModel(ipd).asJson()), new IBundleCallback.Stub() {
                @Override
                public void callBack(Bundle bundle) throws RemoteException {
                    if (callback != null) {
                        // getInt without a default gives 0 when the reply lacks "key_result_code".
                        // With a null callback the reply is dropped.
                        callback.accept(bundle.getInt("key_result_code"));
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int gotoSeeThroughFloorSetting(int displayId) {
        try {
            // An empty request; the action string carries the whole command.
            Bundle bundle = pbsCommonMessageLocked("method://goto_see_through_floor_setting",
                    new Bundle());
            // The null check means a null reply and a RemoteException both end in the fallback 1.
            if (bundle != null) {
                return bundle.getInt("key_result_code", 1);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int gotoEnvironmentTextureCheck() {
        try {
            Bundle bundle = pbsCommonMessageLocked("method://goto_environment_texture_check",
                    new Bundle());
            if (bundle != null) {
                // Same shape as gotoSeeThroughFloorSetting: a null reply or a RemoteException
                // gives 1.
                return bundle.getInt("key_result_code", 1);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int fileCopy(String srcPath, String dstPath, IFileCopyCallback callback) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("src_path", srcPath);
            bundle.putString("dst_path", dstPath);
            // The copy callback is sent as a raw IBinder under "callback". callback must be
            // non-null, because asBinder is called on it before the message goes out.
            bundle.putBinder("callback", callback.asBinder());
            Bundle result = pbsCommonMessageLocked("method://copy_file", bundle);
            // With a null reply the code falls through to the final return of 1.
            if (result != null) {
                return result.getInt("key_result_code", 1);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int openIPDDetectionPage() {
        try {
            Bundle result = pbsCommonMessageLocked("start_check_ipd",
                    new Bundle());
            // Empty request. A reply without the key or a RemoteException gives 1.
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int setScreenBrightness(int brightness, int displayId) {
        Bundle bundle = new Bundle();
        try {
            // The brightness is sent as an int under "screen_brightness", not as a String as the
            // common-setting methods do.
            bundle.putInt("screen_brightness", brightness);
            Bundle result = pbsCommonMessageLocked("set_screen_brightness",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public void appCopyrightVerify(String packageName, Consumer<Integer> callback) {
        Bundle bundle = new Bundle();
        bundle.putString("package_name", packageName);
        try {
            // The package name is the only request field. The verdict arrives later in the stub.
            pbsCommonMessageAsync("APP_COPYRIGHT_VERIFY", bundle, new IBundleCallback.Stub() {
                @Override
                public void callBack(Bundle bundle) throws RemoteException {
                    if (callback != null) {
                        // Here a missing code gives 1. pbsSetIPD uses getInt without a default and
                        // so gives 0.
                        callback.accept(bundle.getInt("key_result_code",
                                1));
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int[] getScreenResolution() {
        Bundle bundle = new Bundle();
        // Shares switch key "122" with setScreenResolution. The getter sends only the key, under
        // the "common_setting_get" action.
        bundle.putString("setting_switch_key", "122");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting_get",
                    bundle);
            // This is the only getter that reads an int array under "key_result_code". If no array
            // is there, or the call throws RemoteException, the method returns {0, 0}.
            int[] array = result.getIntArray("key_result_code");
            if (array != null) {
                return array;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return new int[]{0, 0};
    }

    @Override
    public int getTrackFrequency() {
        Bundle bundle = new Bundle();
        // The common-setting getter pattern: action "common_setting_get" with only
        // "setting_switch_key". The matching setter uses action "common_setting" with the same key
        // plus "setting_status". Both halves must use the same key, here "128".
        bundle.putString("setting_switch_key", "128");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting_get",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int setTrackFrequency(int position) {
        Bundle bundle = new Bundle();
        // The value is sent as its decimal String, so position 3 goes as "3". A reply without a
        // code or a RemoteException gives 1.
        bundle.putString("setting_status", String.valueOf(position));
        bundle.putString("setting_switch_key", "128");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int getViewVisual() {
        Bundle bundle = new Bundle();
        // Key "118" is shared with setViewVisual below.
        bundle.putString("setting_switch_key", "118");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting_get",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int setViewVisual(int type) {
        Bundle bundle = new Bundle();
        // type becomes its decimal String, and the key "118" matches getViewVisual.
        bundle.putString("setting_status", String.valueOf(type));
        bundle.putString("setting_switch_key", "118");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int setScreenResolution(int width, int height) {
        Bundle bundle = new Bundle();
        // Unlike the other setters, width and height go as two separate strings, "1920" and "1080"
        // for a 1920 by 1080 request, with no "setting_status".
        bundle.putString("width", String.valueOf(width));
        bundle.putString("height", String.valueOf(height));
        bundle.putString("setting_switch_key", "122");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int setScreenCastMode(int type) {
        Bundle bundle = new Bundle();
        // Setter for key "120". getScreenCastMode reads the same key back.
        bundle.putString("setting_status", String.valueOf(type));
        bundle.putString("setting_switch_key", "120");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int getScreenCastMode() {
        Bundle bundle = new Bundle();
        // Reads key "120", which setScreenCastMode writes.
        bundle.putString("setting_switch_key", "120");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting_get",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int getScreenRecordShotRatio() {
        Bundle bundle = new Bundle();
        // Reads key "121". setScreenRecordShotRatio writes it.
        bundle.putString("setting_switch_key", "121");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting_get",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int setScreenRecordShotRatio(int type) {
        Bundle bundle = new Bundle();
        // Writes key "121"; the int type goes as its decimal String.
        bundle.putString("setting_status", String.valueOf(type));
        bundle.putString("setting_switch_key", "121");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int getScreenRecordFrameRate() {
        Bundle bundle = new Bundle();
        // Reads key "123". setScreenRecordFrameRate writes it.
        bundle.putString("setting_switch_key", "123");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting_get",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int setScreenRecordFrameRate(int type) {
        Bundle bundle = new Bundle();
        // Writes key "123" with type as a String.
        bundle.putString("setting_status", String.valueOf(type));
        bundle.putString("setting_switch_key", "123");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int getDistanceSensitivity() {
        Bundle bundle = new Bundle();
        // Reads key "133", shared with setDistanceSensitivity.
        bundle.putString("setting_switch_key", "133");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting_get",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int setDistanceSensitivity(int level) {
        Bundle bundle = new Bundle();
        // Writes key "133"; a level of 2 is sent as "2".
        bundle.putString("setting_status", String.valueOf(level));
        bundle.putString("setting_switch_key", "133");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int getSpeedSensitivity() {
        Bundle bundle = new Bundle();
        // Reads key "134", shared with setSpeedSensitivity.
        bundle.putString("setting_switch_key", "134");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting_get",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int setSpeedSensitivity(int level) {
        Bundle bundle = new Bundle();
        // Writes key "134" with level as a decimal String.
        bundle.putString("setting_status", String.valueOf(level));
        bundle.putString("setting_switch_key", "134");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public float getMRCollisionAlertSensitivity() {
        Bundle bundle = new Bundle();
        // Reads key "137". This getter reads a float, so the fallback is 1.0F, not 1.
        bundle.putString("setting_switch_key", "137");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting_get",
                    bundle);
            // A reply whose code is stored as another type does not match getFloat, so the 1.0F
            // default is returned.
            return result.getFloat("key_result_code", 1.0F);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1.0F;
    }

    @Override
    public int setMRCollisionAlertSensitivity(float level) {
        Bundle bundle = new Bundle();
        // String.valueOf on a float keeps the decimal point: 0.5f is sent as "0.5" and 1f as
        // "1.0". The reply code is still read as an int.
        bundle.putString("setting_status", String.valueOf(level));
        bundle.putString("setting_switch_key", "137");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int getEyeTrackRate() {
        Bundle bundle = new Bundle();
        // Reads key "127", shared with setEyeTrackRate.
        bundle.putString("setting_switch_key", "127");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting_get",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int setEyeTrackRate(int level) {
        Bundle bundle = new Bundle();
        // Writes key "127" with level as a decimal String.
        bundle.putString("setting_status", String.valueOf(level));
        bundle.putString("setting_switch_key", "127");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int startRoomMark() {
        Bundle bundle = new Bundle();
        // The action-only form of the common setting: only "setting_switch_key" is sent, with no
        // status, under action "common_setting".
        bundle.putString("setting_switch_key", "110");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int clearRoomMark() {
        Bundle bundle = new Bundle();
        // Like startRoomMark but with key "111".
        bundle.putString("setting_switch_key", "111");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int makeLeftControllerUnPair() {
        Bundle bundle = new Bundle();
        // The controller pairing actions use keys 101 to 105: 101 and 102 for the left methods,
        // 103 and 104 for the right ones, and 105 for stopControllerPair. Each sends the key
        // alone.
        bundle.putString("setting_switch_key", "102");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int startLeftControllerPair() {
        Bundle bundle = new Bundle();
        // Key "101", sent with no status.
        bundle.putString("setting_switch_key", "101");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int makeRightControllerUnPair() {
        Bundle bundle = new Bundle();
        // Key "104", sent with no status.
        bundle.putString("setting_switch_key", "104");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int startRightControllerPair() {
        Bundle bundle = new Bundle();
        // Key "103", sent with no status.
        bundle.putString("setting_switch_key", "103");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int stopControllerPair() {
        Bundle bundle = new Bundle();
        // Key "105", which is not tied to the left or right side.
        bundle.putString("setting_switch_key", "105");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int recenter() {
        Bundle bundle = new Bundle();
        try {
            // Uses its own "recenter" action with an empty Bundle, not the common-setting pattern.
            Bundle result = pbsCommonMessageLocked("recenter",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int startSetSecureBorder() {
        Bundle bundle = new Bundle();
        // The status is fixed at "1" for key "130"; no method here sends another status for that
        // key.
        bundle.putString("setting_status", "1");
        bundle.putString("setting_switch_key", "130");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int clearEyeTrackData() {
        Bundle bundle = new Bundle();
        // Key "115", sent with no status.
        bundle.putString("setting_switch_key", "115");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int clearIPDCatch(int displayId) {
        Bundle result = null;
        try {
            result = pbsCommonMessageLocked("method://clear_ipd_catch", new Bundle());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // getInt without a default gives 0 when the reply has no code. A null reply or a
        // RemoteException gives 1.
        return result != null ? result.getInt("key_result_code") : 1;
    }

    @Override
    public int clearIpdData() {
        Bundle bundle = new Bundle();
        // Key "129", action-only, under "common_setting".
        bundle.putString("setting_switch_key", "129");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public void scanQRCode(Consumer<String> callback) {
        try {
            // An empty request. The scanned text arrives later in the stub.
            pbsCommonMessageAsync("SCAN_QRCODE", new Bundle(), new IBundleCallback.Stub() {
                @Override
                public void callBack(Bundle bundle) throws RemoteException {
                    String qrCode = null;
                    if (bundle != null) {
                        // A null reply Bundle and a reply without "qrcode" both pass null to the
                        // consumer.
                        qrCode = bundle.getString("qrcode", null);
                    }
                    callback.accept(qrCode);
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request from a TimingOnOffTimeModel's JSON, packed by BundleUtils.zipJson.
     * openTimingShutdown and openTimingStartup share it, so both send the same payload layout and
     * differ only in action.
     */
    private int openTimingOnOff(String action, int repeatType, int hour, int minute, int week, int date) {
        Bundle bundle = BundleUtils.zipJson(new TimingOnOffTimeModel(repeatType, hour, minute, week, date).asJson());
        try {
            Bundle result = pbsCommonMessageLocked(action, bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * An empty request; the action string alone picks shutdown or startup.
     */
    private int closeTimingOnOff(String action) {
        Bundle bundle = new Bundle();
        try {
            Bundle result = pbsCommonMessageLocked(action, bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int setPicoCastMediaFormat(PicoCastMediaFormat mediaFormat, int displayId) {
        Bundle bundle = new Bundle();
        // The display id travels under "extension_bit", the same key the int form of
        // pbsSwitchSystemFunction uses for its flags.
        bundle.putParcelable("media_format", mediaFormat);
        bundle.putInt("extension_bit", displayId);
        BaseBundle result = null;
        try {
            result = pbsCommonMessageLocked("method://pico_cast_set_media_format", bundle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // BaseBundle is enough because getInt is declared there. A reply without the key gives 0.
        // A null reply or a RemoteException gives 1.
        return result != null ? result.getInt("key_result_code") : 1;
    }

    @Override
    public int createVirtualDisplay(IBinder displayHandle, String displayName, Surface surface, int width, int height, int densityDpi, int flags) {
        Bundle bundle = new Bundle();
        // The display handle goes as a raw IBinder, and the Surface as a Parcelable under
        // "surface".
        bundle.putBinder("displayHandle", displayHandle);
        bundle.putString("displayName", displayName);
        bundle.putParcelable("surface", surface);
        bundle.putInt("width", width);
        bundle.putInt("height", height);
        bundle.putInt("densityDpi", densityDpi);
        bundle.putInt("flags", flags);
        try {
            Bundle result = pbsCommonMessageLocked("MULTI_DISPLAY_CREATE_DISPLAY", bundle);
            // This method falls back to -1 both for a missing key and for a RemoteException, where
            // most methods here use 1.
            return result.getInt("key_result_code", -1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int releaseVirtualDisplay(int displayId) {
        Bundle bundle = new Bundle();
        bundle.putInt("displayId", displayId);
        try {
            Bundle result = pbsCommonMessageLocked("MULTI_DISPLAY_RELEASE_DISPLAY", bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int resizeVirtualDisplay(int displayId, int width, int height, int densityDpi) {
        Bundle bundle = new Bundle();
        bundle.putInt("displayId", displayId);
        bundle.putInt("width", width);
        bundle.putInt("height", height);
        bundle.putInt("densityDpi", densityDpi);
        try {
            Bundle result = pbsCommonMessageLocked("MULTI_DISPLAY_RESIZE_DISPLAY", bundle);
            // A reply without the key gives -1, while a RemoteException reaches the final return
            // of 1.
            return result.getInt("key_result_code", -1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int setVirtualDisplaySurface(int displayId, Surface surface) {
        Bundle bundle = new Bundle();
        bundle.putInt("displayId", displayId);
        bundle.putParcelable("surface", surface);
        try {
            Bundle result = pbsCommonMessageLocked("MULTI_DISPLAY_SET_SURFACE", bundle);
            // Same split as resizeVirtualDisplay: a missing key gives -1 and a RemoteException
            // gives 1.
            return result.getInt("key_result_code", -1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int injectEvent(int displayId, InputEvent inputEvent) {
        Bundle bundle = new Bundle();
        bundle.putInt("displayId", displayId);
        // InputEvent is Parcelable, so it is sent inside the Bundle with the target display id.
        bundle.putParcelable("inputEvent", inputEvent);
        try {
            Bundle result = pbsCommonMessageLocked("MULTI_DISPLAY_INJECT_EVENT", bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int startApp(int displayId, Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putInt("displayId", displayId);
        // The Intent is sent whole under "intent", with the display id beside it.
        bundle.putParcelable("intent", intent);
        try {
            Bundle result = pbsCommonMessageLocked("MULTI_DISPLAY_START_APP", bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public void pbsSwitchLargeSpaceScene(IBoolCallback callback, boolean seamlessOrVr, int displayId) throws RemoteException {
        // A direct delegation; seamlessOrVr is forwarded as given.
        service.pbsSwitchLargeSpaceScene(callback, seamlessOrVr, displayId);
    }

    @Override
    public String getWifiP2PDeviceName(int displayId) {
        Bundle bundle = new Bundle();
        try {
            Bundle result = pbsCommonMessageLocked("get_wifi_p2p_device_name",
                    bundle);
            // The name comes back under "device_name", the same key setWifiP2PDeviceName writes,
            // and is null when absent.
            return result.getString("device_name", null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void setWifiP2PDeviceName(String name, Consumer<Integer> callback, int displayId) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("device_name", name);
            pbsCommonMessageAsync("set_wifi_p2p_device_name", bundle, new IBundleCallback.Stub() {
                @Override
                public void callBack(Bundle bundle) throws RemoteException {
                    if (callback != null) {
                        // getInt without a default gives 0 when the reply has no code. A null
                        // callback drops the reply.
                        callback.accept(bundle.getInt("key_result_code"));
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getHMDVolumeKeyFunc() {
        try {
            Bundle bundle = new Bundle();
            // An empty request. The reply code is the setting itself, and 1 is the fallback.
            Bundle result = pbsCommonMessageLocked("GET_HMD_VOLUME_KEY_FUNC",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int setHMDVolumeKeyFunc(int func) {
        try {
            Bundle bundle = new Bundle();
            // The function value goes as an int under "value".
            bundle.putInt("value", func);
            Bundle result = pbsCommonMessageLocked("SET_HMD_VOLUME_KEY_FUNC",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public String getVirtualEnvironment() {
        try {
            Bundle bundle = new Bundle();
            Bundle result = pbsCommonMessageLocked("GET_VIRTUAL_ENV",
                    bundle);
            // The path comes back under "virtual_env_path", the key setVirtualEnvironment writes,
            // and is null when absent.
            return result.getString("virtual_env_path", null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int setVirtualEnvironment(String virtualEnvPath) {
        try {
            Bundle bundle = new Bundle();
            // The path is sent as given; no emptiness check is made here.
            bundle.putString("virtual_env_path", virtualEnvPath);
            Bundle result = pbsCommonMessageLocked("SET_VIRTUAL_ENV",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int setMarkerInfoCallback(Consumer<MarkerInfo[]> markerInfoCallback) {
        Bundle bundle = new Bundle();
        // With a null consumer no stub is added, so the request goes without
        // "markerInfoBundleCallback".
        if (markerInfoCallback != null) {
            bundle.putBinder("markerInfoBundleCallback", new IBundleCallback.Stub() {
                @Override
                public void callBack(Bundle bundle) throws RemoteException {
                    // The class loader must be set before unparcelling; otherwise the Bundle
                    // cannot create MarkerInfo objects, which come from the app's loader, not the
                    // framework's.
                    bundle.setClassLoader(MarkerInfo.class.getClassLoader());
                    Parcelable[] parcelables = bundle.getParcelableArray("marker_info");
                    // getParcelableArray returns Parcelable[], which cannot be cast to
                    // MarkerInfo[] as a whole. Each element is cast into a new array of the same
                    // length.
                    MarkerInfo[] result = new MarkerInfo[parcelables.length];
                    for (int i = 0; i < parcelables.length; i++) {
                        result[i] = (MarkerInfo) parcelables[i];
                    }
                    markerInfoCallback.accept(result);
                }
            });
        }
        BaseBundle result = null;
        try {
            // The call returns once the service has taken the callback; marker batches arrive
            // later, one accept per batch.
            result = pbsCommonMessageLocked("method://set_marker_info_callback", bundle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // getInt without a default gives 0 when the key is missing. A null reply or a
        // RemoteException gives 1.
        return result != null ? result.getInt("key_result_code") : 1;
    }

    @Override
    public int setMarkerInfoCallbackF(Consumer<MarkerInfoF[]> markerInfoCallback) {
        // Reuses setMarkerInfoCallback by converting each MarkerInfo[] batch with
        // MarkerInfoF.convert. A null consumer stays null, so no callback binder is sent.
        return setMarkerInfoCallback(markerInfoCallback == null ? null : new Consumer<MarkerInfo[]>() {
            @Override
            public void accept(MarkerInfo[] markerInfo) {
                markerInfoCallback.accept(MarkerInfoF.convert(markerInfo));
            }
        });
    }

    @Override
    public ComponentName getDeviceOwner() {
        try {
            Bundle bundle = new Bundle();
            Bundle result = pbsCommonMessageLocked("get_device_owner",
                    bundle);
            // A reply without "component_name" gives null, the same as a RemoteException.
            return result.getParcelable("component_name");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int setDeviceOwner(ComponentName componentName) {
        try {
            Bundle bundle = new Bundle();
            // The ComponentName goes under "component_name", the key getDeviceOwner reads back.
            bundle.putParcelable("component_name", componentName);
            Bundle result = pbsCommonMessageLocked("set_device_owner",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public ComponentName getFocusedApp() {
        try {
            Bundle bundle = new Bundle();
            Bundle result = pbsCommonMessageLocked("get_focused_app",
                    bundle);
            // This reply stores its component under "result", not "component_name".
            return result.getParcelable("result");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int setSingleEyeSource(boolean isLeft) {
        Bundle bundle = new Bundle();
        // isLeft true sends "0" and false sends "1" for key "117". getSingleEyeSource reads the
        // same key back.
        bundle.putString("setting_status", isLeft ? "0" : "1");
        bundle.putString("setting_switch_key", "117");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int setControllerPreferHand(boolean isRight) {
        Bundle bundle = new Bundle();
        // The mapping runs the other way from setSingleEyeSource: isRight true sends "1" and false
        // sends "0", for key "106".
        bundle.putString("setting_status", isRight ? "1" : "0");
        bundle.putString("setting_switch_key", "106");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int getAcceptCastMode() {
        Bundle bundle = new Bundle();
        // Reads key "119", which setAcceptCastMode writes.
        bundle.putString("setting_switch_key", "119");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting_get",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int setAcceptCastMode(int mode) {
        Bundle bundle = new Bundle();
        // Writes key "119" with mode as a decimal String.
        bundle.putString("setting_status", String.valueOf(mode));
        bundle.putString("setting_switch_key", "119");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int setControllerVibrateAmplitude(int amplitude) {
        Bundle bundle = new Bundle();
        // Writes key "108"; an amplitude of 50 is sent as "50".
        bundle.putString("setting_status", String.valueOf(amplitude));
        bundle.putString("setting_switch_key", "108");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int setPowerManageMode(int mode) {
        Bundle bundle = new Bundle();
        // Writes key "109" with the mode as a decimal String.
        bundle.putString("setting_status", String.valueOf(mode));
        bundle.putString("setting_switch_key", "109");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int getControllerPreferHand() {
        Bundle bundle = new Bundle();
        // Reads key "106", written by setControllerPreferHand. A stored value of 1 and a failed
        // call both return 1.
        bundle.putString("setting_switch_key", "106");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting_get",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int getControllerVibrateAmplitude() {
        Bundle bundle = new Bundle();
        // Reads key "108", written by setControllerVibrateAmplitude.
        bundle.putString("setting_switch_key", "108");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting_get",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int getSingleEyeSource() {
        Bundle bundle = new Bundle();
        // Reads key "117", written by setSingleEyeSource, where 0 was sent for left.
        bundle.putString("setting_switch_key", "117");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting_get",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int getPowerManageMode() {
        Bundle bundle = new Bundle();
        // Reads key "109", written by setPowerManageMode.
        bundle.putString("setting_switch_key", "109");
        try {
            Bundle result = pbsCommonMessageLocked("common_setting_get",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int sendBroadcast(Intent intent) {
        try {
            Bundle bundle = new Bundle();
            // The Intent is sent whole; the broadcast itself is made by the service.
            bundle.putParcelable("intent", intent);
            Bundle result = pbsCommonMessageLocked("send_broadcast",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int sendOrderedBroadcast(Intent intent, String permission) {
        try {
            Bundle bundle = new Bundle();
            bundle.putParcelable("intent", intent);
            // The permission goes under "receiver_permission" beside the Intent.
            bundle.putString("receiver_permission", permission);
            Bundle result = pbsCommonMessageLocked("send_ordered_broadcast",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public void setOriginOfLargeSpaceQuickMode(int origin, boolean openVst, float distance, int timeout, Consumer<Integer> callback) {
        Bundle bundle = new Bundle();
        // The four origin fields use the same keys as openLargeSpaceQuickMode, so the service can
        // read both requests the same way.
        bundle.putInt("origin_type", origin);
        bundle.putBoolean("open_vst", openVst);
        bundle.putFloat("distance", distance);
        bundle.putInt("timeout", timeout);
        try {
            pbsCommonMessageAsync("large_space_set_origin", bundle, new IBundleCallback.Stub() {
                @Override
                public void callBack(Bundle bundle) throws RemoteException {
                    if (callback != null) {
                        // getInt without a default gives 0 when the reply has no code; a null
                        // callback drops the reply.
                        callback.accept(bundle.getInt("key_result_code"));
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setBoundaryOfLargeSpaceQuickMode(int length, int width, Consumer<Integer> callback) {
        Bundle bundle = new Bundle();
        // Only the two boundary keys are sent, matching the first two fields of
        // openLargeSpaceQuickMode.
        bundle.putInt("boundary_length", length);
        bundle.putInt("boundary_width", width);
        try {
            pbsCommonMessageAsync("large_space_set_boundary", bundle, new IBundleCallback.Stub() {
                @Override
                public void callBack(Bundle bundle) throws RemoteException {
                    if (callback != null) {
                        callback.accept(bundle.getInt("key_result_code"));
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openLargeSpaceQuickMode(int length, int width, int origin, boolean openVst, float distance, int timeout, Consumer<Integer> callback) {
        // Sends the boundary keys of setBoundaryOfLargeSpaceQuickMode and the origin keys of
        // setOriginOfLargeSpaceQuickMode together in one request.
        Bundle bundle = new Bundle();
        bundle.putInt("boundary_length", length);
        bundle.putInt("boundary_width", width);
        bundle.putInt("origin_type", origin);
        bundle.putBoolean("open_vst", openVst);
        bundle.putFloat("distance", distance);
        bundle.putInt("timeout", timeout);
        try {
            pbsCommonMessageAsync("open_large_space_quick_mode", bundle, new IBundleCallback.Stub() {
                @Override
                public void callBack(Bundle bundle) throws RemoteException {
                    if (callback != null) {
                        callback.accept(bundle.getInt("key_result_code"));
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public LargeSpaceQuickModeInfo getLargeSpaceQuickModeInfo() {
        LargeSpaceQuickModeInfo largeSpaceQuickModeInfo = null;
        try {
            // The request extras are null, not an empty Bundle.
            Bundle result = pbsCommonMessageLocked("get_large_space_quick_mode_status", null);
            // The object is created only after the call returns, so a RemoteException leaves it
            // null and null is returned. When status is false, the three boundary fields keep
            // their initial values.
            largeSpaceQuickModeInfo = new LargeSpaceQuickModeInfo();
            largeSpaceQuickModeInfo.status = result.getBoolean("status", false);
            // the boundary values are only sent while quick mode is on
            if (largeSpaceQuickModeInfo.status) {
                largeSpaceQuickModeInfo.length = result.getInt("boundary_length");
                largeSpaceQuickModeInfo.width = result.getInt("boundary_width");
                largeSpaceQuickModeInfo.originType = result.getInt("origin_type");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return largeSpaceQuickModeInfo;
    }

    @Override
    public void closeLargeSpaceQuickMode() {
        try {
            // Null extras, and the reply is ignored, so the caller gets no outcome.
            pbsCommonMessageLocked("close_large_space_quick_mode", null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int setBrowserHomePage(String url) {
        try {
            Bundle bundle = new Bundle();
            // The URL goes under "browser_homepage", the key getBrowserHomePage reads back.
            bundle.putString("browser_homepage", url);
            Bundle result = pbsCommonMessageLocked("set_browser_homepage",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public String getBrowserHomePage() {
        try {
            Bundle bundle = new Bundle();
            Bundle result = pbsCommonMessageLocked("get_browser_homepage",
                    bundle);
            // getString without a default gives null when the key is absent.
            return result.getString("browser_homepage");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int setTimeZone(String timezoneId) {
        try {
            Bundle bundle = new Bundle();
            // The zone id is sent as given; no format check is made here.
            bundle.putString("timezone_id", timezoneId);
            Bundle result = pbsCommonMessageLocked("SET_TIMEZONE",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int setSystemDate(int year, int month, int day) {
        try {
            // Date here is the project's model class, not java.util.Date. Its JSON is packed by
            // BundleUtils.zipJson.
            Bundle bundle = BundleUtils.zipJson(new Date(year, month, day).asJson());
            Bundle result = pbsCommonMessageLocked("SET_SYSTEM_DATE",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int setSystemTime(int hour, int minute, int second) {
        try {
            // Time is a project model, packed like setSystemDate.
            Bundle bundle = BundleUtils.zipJson(new Time(hour, minute, second).asJson());
            Bundle result = pbsCommonMessageLocked("SET_SYSTEM_TIME",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public float getFloorHeight() {
        try {
            Bundle bundle = new Bundle();
            Bundle result = pbsCommonMessageLocked("get_floor_height",
                    bundle);
            // Both this getter and setFloorHeight use the key "floot_height", so the two strings
            // must stay identical. A missing value gives 0f.
            return result.getFloat("floot_height", 0f);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0f;
    }

    @Override
    public int setFloorHeight(float floorHeight) {
        try {
            Bundle bundle = new Bundle();
            // The float goes under the same key getFloorHeight reads.
            bundle.putFloat("floot_height", floorHeight);
            Bundle result = pbsCommonMessageLocked("set_floor_height",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int setSystemKeyUsability(int keycode, int usability) {
        try {
            Bundle bundle = new Bundle();
            // Both ints go as ints under "key_code" and "usability".
            bundle.putInt("key_code", keycode);
            bundle.putInt("usability", usability);
            Bundle result = pbsCommonMessageLocked("set_system_key_usability",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public ComponentName startForegroundService(Intent service) {
        try {
            Bundle bundle = new Bundle();
            // The parameter named service hides the field here, so service means the Intent in
            // this method. The binder call still goes through pbsCommonMessageLocked, which uses
            // the field.
            bundle.putParcelable("intent", service);
            Bundle result = pbsCommonMessageLocked("start_foreground_service",
                    bundle);
            // The component the service reports comes back under "component_name", and is null
            // when absent.
            return result.getParcelable("component_name");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public ComponentName startService(Intent service) {
        try {
            Bundle bundle = new Bundle();
            // Same shadowing as in startForegroundService: service is the Intent parameter.
            bundle.putParcelable("intent", service);
            Bundle result = pbsCommonMessageLocked("start_service",
                    bundle);
            return result.getParcelable("component_name");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void hideGlobalTipsDialog() {
        try {
            Bundle bundle = new Bundle();
            // The reply is ignored; the hide calls return nothing.
            pbsCommonMessageLocked("hide_global_tips_dialog",
                    bundle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int showGlobalTipsDialog(Bitmap icon, String title, long duration, int gravity, int color) {
        try {
            Bundle bundle = new Bundle();
            // Bitmap is Parcelable. The duration goes under "time", gravity under "position" and
            // color under "bg_color", so the argument names and the keys differ.
            bundle.putParcelable("icon", icon);
            bundle.putString("title", title);
            bundle.putLong("time", duration);
            bundle.putInt("position", gravity);
            bundle.putInt("bg_color", color);
            Bundle result = pbsCommonMessageLocked("show_global_tips_dialog",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public void hideGlobalMessageDialog() {
        try {
            Bundle bundle = new Bundle();
            // Hides the message dialog; the reply is not read.
            pbsCommonMessageLocked("hide_global_message_dialog",
                    bundle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int showGlobalMessageDialog(Bitmap icon, String title, String body, long duration, int gap, int gravity) {
        try {
            Bundle bundle = new Bundle();
            // This dialog adds "body" and "gap" and has no background color key.
            bundle.putParcelable("icon", icon);
            bundle.putString("title", title);
            bundle.putString("body", body);
            bundle.putLong("time", duration);
            bundle.putInt("gap", gap);
            bundle.putInt("position", gravity);
            Bundle result = pbsCommonMessageLocked("show_global_message_dialog",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public void hideGlobalSmallStatusDialog() {
        try {
            Bundle bundle = new Bundle();
            // The reply is ignored.
            pbsCommonMessageLocked("hide_global_small_status_dialog",
                    bundle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int showGlobalSmallStatusDialog(Bitmap icon, String title, long duration, int gap, int position) {
        try {
            Bundle bundle = new Bundle();
            // The parameter is named position here and uses the same "position" key as gravity
            // does in the other dialogs.
            bundle.putParcelable("icon", icon);
            bundle.putString("title", title);
            bundle.putLong("time", duration);
            bundle.putInt("gap", gap);
            bundle.putInt("position", position);
            Bundle result = pbsCommonMessageLocked("show_global_small_status_dialog",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int showGlobalDialogByType(String type, Bitmap icon, String title, String body, long duration, int gap, int position, int color) {
        try {
            Bundle bundle = new Bundle();
            // "dialog_type" selects the dialog, and hideGlobalDialogByType must send the same type
            // string to close it.
            bundle.putString("dialog_type", type);
            bundle.putParcelable("icon", icon);
            bundle.putString("title", title);
            bundle.putString("body", body);
            bundle.putLong("time", duration);
            bundle.putInt("gap", gap);
            bundle.putInt("position", position);
            bundle.putInt("bg_color", color);
            Bundle result = pbsCommonMessageLocked("show_global_dialog_by_type",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public void hideGlobalDialogByType(String type) {
        try {
            Bundle bundle = new Bundle();
            // Only the type is sent, so it must match the one given to showGlobalDialogByType.
            bundle.putString("dialog_type", type);
            pbsCommonMessageLocked("hide_global_dialog_by_type",
                    bundle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideGlobalBigStatusDialog() {
        try {
            Bundle bundle = new Bundle();
            // The reply is ignored.
            pbsCommonMessageLocked("hide_global_big_status_dialog",
                    bundle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int showGlobalBigStatusDialog(Bitmap icon, String title, String body, long duration, int gap, int position) {
        try {
            Bundle bundle = new Bundle();
            // Same keys as showGlobalMessageDialog, sent under a different action.
            bundle.putParcelable("icon", icon);
            bundle.putString("title", title);
            bundle.putString("body", body);
            bundle.putLong("time", duration);
            bundle.putInt("gap", gap);
            bundle.putInt("position", position);
            Bundle result = pbsCommonMessageLocked("show_global_big_status_dialog",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public ActivityManager.RunningAppProcessInfo[] getRunningAppProcesses() {
        try {
            Bundle bundle = new Bundle();
            Bundle result = pbsCommonMessageLocked("get_running_processes",
                    bundle);
            // getParcelableArray returns Parcelable[], so the elements are cast one by one into a
            // typed array of the same length.
            Parcelable[] parcelables = result.getParcelableArray("result");
            ActivityManager.RunningAppProcessInfo[] runningAppProcessInfos = new ActivityManager.RunningAppProcessInfo[parcelables.length];
            for (int i = 0; i < parcelables.length; i++) {
                runningAppProcessInfos[i] = (ActivityManager.RunningAppProcessInfo) parcelables[i];
            }
            return runningAppProcessInfos;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int keepAliveBackground(int pid, int keepAlive, int rebootDelay) {
        try {
            Bundle bundle = new Bundle();
            // The argument names and keys differ: keepAlive goes under "flags" and rebootDelay
            // under "level".
            bundle.putInt("pid", pid);
            bundle.putInt("flags", keepAlive);
            bundle.putInt("level", rebootDelay);
            Bundle result = pbsCommonMessageLocked("keep_alive_background",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public void importMapByPath(String path, IIntCallback callback, int displayId) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("map_path", path);
            // Only the path is sent. The reply code is passed on to the IIntCallback, which is
            // null-checked.
            pbsCommonMessageAsync("method://import_map", bundle, new IBundleCallback.Stub() {
                @Override
                public void callBack(Bundle result) throws RemoteException {
                    if (callback != null) {
                        // getInt without a default gives 0 when the reply has no code.
                        callback.callback(result.getInt("key_result_code"));
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void isMapInEffect(String path, IIntCallback callback, int displayId) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("map_path", path);
            // Same request shape as importMapByPath, under a different action.
            pbsCommonMessageAsync("method://map_is_effect", bundle, new IBundleCallback.Stub() {
                @Override
                public void callBack(Bundle result) throws RemoteException {
                    if (callback != null) {
                        callback.callback(result.getInt("key_result_code"));
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int setMotionTrackerPredictionCoefficient(float coefficient) {
        try {
            Bundle bundle = new Bundle();
            // The coefficient goes as a float under "prediction_coefficient", the key the getter
            // reads back.
            bundle.putFloat("prediction_coefficient", coefficient);
            Bundle result = pbsCommonMessageLocked("set_motion_tracker_prediction_coefficient", bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public float getMotionTrackerPredictionCoefficient() {
        try {
            Bundle bundle = new Bundle();
            Bundle result = pbsCommonMessageLocked("get_motion_tracker_prediction_coefficient", bundle);
            // A missing value gives 0f, the same as a RemoteException.
            return result.getFloat("prediction_coefficient", 0f);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0f;
    }

    @Override
    public String setMotionTrackerAutoStart(int autoStart) {
        try {
            Bundle bundle = new Bundle();
            // The flag goes under "value", as in setHMDVolumeKeyFunc.
            bundle.putInt("value", autoStart);
            Bundle result = pbsCommonMessageLocked("set_motion_tracker_auto_start", bundle);
            // The result is read as a String, so the reply must store the code as a String. If it
            // does not, or on a RemoteException, this returns null.
            return result.getString("key_result_code");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int startMotionTrackerApp(int failMode, int avatarMode) {
        try {
            Bundle bundle = new Bundle();
            // Both modes go as ints under their own keys.
            bundle.putInt("fail_mode", failMode);
            bundle.putInt("avatar_mode", avatarMode);
            Bundle result = pbsCommonMessageLocked("start_motion_tracker_app", bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public LargeSpaceBoundsInfo[] getLargeSpaceBoundsInfoWithType() {
        ByteArrayInputStream byteArrayInputStream = null;
        GZIPInputStream gzipInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            // An empty request. The reply carries the data as bytes under "value".
            Bundle bundle = pbsCommonMessageLocked("get_large_space_bounds_info_with_type", new Bundle());
            bundle.setClassLoader(LargeSpaceBoundsInfo.class.getClassLoader());
            // the value is a gzip-compressed, Java-serialized array
            byte[] datas = bundle.getByteArray("value");
            // If the reply has no bytes, the null array makes this constructor throw. The catch
            // below turns that into a null result.
            byteArrayInputStream = new ByteArrayInputStream(datas);
            // GZIPInputStream reads the gzip header in its constructor, so data that is not gzip
            // fails here, before any object is read.
            gzipInputStream = new GZIPInputStream(byteArrayInputStream);
            // The layers are raw bytes, then gzip, then Java serialization. Only classes from
            // LargeSpaceBoundsInfo's package, from java.lang and java.util.ArrayList are accepted.
            objectInputStream = newModelObjectInputStream(gzipInputStream, LargeSpaceBoundsInfo.class);
            // A stream holding any other allowed type fails this cast with ClassCastException,
            // which the catch turns into null.
            return (LargeSpaceBoundsInfo[]) objectInputStream.readObject();
        } catch (Exception e) {
            // The catch covers IOException, ClassNotFoundException, the InvalidClassException from
            // the resolver, and the cast and null failures. Each of them ends in a null return.
            e.printStackTrace();
        } finally {
            // Closing is idempotent here: ByteArrayInputStream.close does nothing, and closing the
            // object stream also closes the gzip stream, which ignores a second close. Any order
            // of these closes is harmless.
            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (gzipInputStream != null) {
                try {
                    gzipInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an exception; a successful read returns from inside the try.
        return null;
    }

    /**
     * Decodes the same way as getLargeSpaceBoundsInfoWithType. Point3D[] is the expected type, and
     * only Point3D's package, java.lang and java.util.ArrayList may appear in the stream.
     */
    @Override
    public Point3D[] getLargeSpaceBoundsInfo() {
        ByteArrayInputStream byteArrayInputStream = null;
        GZIPInputStream gzipInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            Bundle bundle = pbsCommonMessageLocked("get_large_space_bounds_info", new Bundle());
            // The class loader is set on the Bundle only. Class resolution during readObject goes
            // through the resolver built below.
            bundle.setClassLoader(Point3D.class.getClassLoader());
            byte[] datas = bundle.getByteArray("value");
            byteArrayInputStream = new ByteArrayInputStream(datas);
            gzipInputStream = new GZIPInputStream(byteArrayInputStream);
            // The allowed package is taken from Point3D, so a stream with only
            // LargeSpaceBoundsInfo objects is refused here.
            objectInputStream = newModelObjectInputStream(gzipInputStream, Point3D.class);
            // Any failure, from a missing array to a refused class, ends in the null return below.
            return (Point3D[]) objectInputStream.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (gzipInputStream != null) {
                try {
                    gzipInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    public int setSystemAutoSleepTime(PBS_SleepDelayTimeEnum delayTimeEnum) {
        try {
            Bundle bundle = new Bundle();
            // The enum's index, not its name, is sent under "delay_time".
            bundle.putInt("delay_time", delayTimeEnum.getIndex());
            Bundle result = pbsCommonMessageLocked("set_system_auto_sleep_time", bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int setLauncher(String pkg) {
        try {
            Bundle bundle = new Bundle();
            // The package goes under "package_name", the same key appCopyrightVerify uses.
            bundle.putString("package_name", pkg);
            Bundle result = pbsCommonMessageLocked("set_launcher",
                    bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public void pbsSwitchVolumeToHomeAndEnter(PBS_SwitchEnum isOpen, int displayId) throws RemoteException {
        // A direct delegation, so RemoteException reaches the caller.
        this.service.pbsSwitchVolumeToHomeAndEnter(isOpen, displayId);
    }

    @Override
    public PBS_SwitchEnum pbsIsVolumeChangeToHomeAndEnter() throws RemoteException {
        return this.service.pbsIsVolumeChangeToHomeAndEnter();
    }

    @Override
    public int allowWifiAutoJoin(WifiConfiguration configuration, int networkId, boolean allowAutoJoin) {
        Bundle bundle = new Bundle();
        // The configuration goes as a Parcelable beside the network id and the flag.
        bundle.putParcelable("wifi_configuration", configuration);
        bundle.putInt("network_id", networkId);
        bundle.putBoolean("allow_auto_join", allowAutoJoin);
        try {
            Bundle result = pbsCommonMessageLocked("allow_wifi_auto_join", bundle);
            // getInt without a default gives 0 when the key is absent. A RemoteException gives 1.
            return result.getInt("key_result_code");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public void connectWifi(WifiConfiguration configuration, Consumer<Integer> callback) {
        Bundle bundle = new Bundle();
        // This key is upper case, "WIFI_CONFIGURATION", while allowWifiAutoJoin and
        // setStaticIpConfiguration use "wifi_configuration". Keys are case-sensitive.
        bundle.putParcelable("WIFI_CONFIGURATION", configuration);
        // The result comes only through this stub. The stub is sent even with a null consumer, in
        // which case results are dropped.
        bundle.putBinder("callback", new IIntCallback.Stub() {
            @Override
            public void callback(int result) throws RemoteException {
                if (callback != null) {
                    callback.accept(result);
                }
            }
        });
        try {
            // The reply is ignored; the outcome reaches the caller only through the callback.
            pbsCommonMessageLocked("connect_wifi_by_wificonfiguration", bundle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public WifiConfiguration setStaticIpConfiguration(WifiConfiguration configuration, InetAddress staticIp,
                                                      String subnetMask, InetAddress gateway, InetAddress[] dns) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("wifi_configuration", configuration);
        // InetAddress is Serializable, so the addresses and the dns array go in with
        // putSerializable. The subnet mask stays a String.
        bundle.putSerializable("static_ip", staticIp);
        bundle.putString("subnet_mask", subnetMask);
        bundle.putSerializable("gate_way", gateway);
        bundle.putSerializable("dns", dns);
        try {
            Bundle result = pbsCommonMessageLocked("set_wifi_static_ip_by_wificonfiguration", bundle);
            if (result != null) {
                // Returns the configuration the service sends back, or null when the reply is
                // null, lacks the key, or the call throws.
                return result.getParcelable("wifi_configuration");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String pbsSwitchGetUsbConfigurationOption(int flags) throws RemoteException {
        return this.service.pbsSwitchGetUsbConfigurationOption(flags);
    }

    @Override
    public void pbsSwitchSetUsbConfigurationOption(PBS_USBConfigModeEnum configMode, int flags) throws RemoteException {
        this.service.pbsSwitchSetUsbConfigurationOption(configMode, flags);
    }

    @Override
    public void pbsSwitchSystemFunction(PBS_SystemFunctionSwitchEnum systemFunction, PBS_SwitchEnum switchEnum, int flags) throws RemoteException {
        this.service.pbsSwitchSystemFunction(systemFunction, switchEnum, flags);
    }

    @Override
    public void pbsSwitchSystemFunction(int systemFunction, int switchEnum, Consumer<Integer> callback, int flags) {
        // The int form of the enum overload above. The function and state go as ints, and flags
        // goes under "extension_bit".
        Bundle bundle = new Bundle();
        try {
            bundle.putInt("system_function", systemFunction);
            bundle.putInt("switch", switchEnum);
            bundle.putInt("extension_bit", flags);
            // The result arrives in this IIntCallback stub. The locked call's reply is never read.
            bundle.putBinder("callback", new IIntCallback.Stub() {
                @Override
                public void callback(int index) throws RemoteException {
                    if (callback != null) {
                        callback.accept(index);
                    }
                }
            });
            pbsCommonMessageLocked(
                    "switch_system_function",
                    bundle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pbsGetSwitchSystemFunctionStatus(PBS_SystemFunctionSwitchEnum systemFunction, IIntCallback callBack, int flags) throws RemoteException {
        this.service.pbsGetSwitchSystemFunctionStatus(systemFunction, callBack, flags);
    }

    @Override
    public int offlineSystemUpdate(OffLineSystemUpdateConfig systemUpdateConfig, ISystemUpdateCallback systemUpdateCallback) {
        // A null config returns 1 before anything is sent.
        if (systemUpdateConfig == null) {
            Log.e(TAG, "offlineSystemUpdate: systemUpdateConfig is null");
            return 1;
        }
        // TextUtils.isEmpty treats both null and "" as missing, so either returns 1 without a call
        // to the service.
        if (TextUtils.isEmpty(systemUpdateConfig.otaFilePath)) {
            Log.e(TAG, "offlineSystemUpdate: systemUpdateConfig.otaFilePath is null");
            return 1;
        }
        // The config's JSON is packed first; the callback binder is added to the same Bundle
        // afterwards.
        Bundle bundle = BundleUtils.zipJson(systemUpdateConfig.asJson());
        // systemUpdateCallback must be non-null, because asBinder is called on it here.
        bundle.putBinder("system_update_callback", systemUpdateCallback.asBinder());
        try {
            Bundle result = pbsCommonMessageLocked("offline_system_update", bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int onlineSystemUpdate(ISystemUpdateCallback systemUpdateCallback) {
        try {
            Bundle bundle = new Bundle();
            // Only the callback binder is sent, with no config.
            bundle.putBinder("system_update_callback", systemUpdateCallback.asBinder());
            Bundle result = pbsCommonMessageLocked("online_system_update", bundle);
            return result.getInt("key_result_code", 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public void pbsRequestSystemPermissionAsync(SystemPermission permission, boolean open, Consumer<Integer> callback) throws RemoteException {
        try {
            // The two JSON parts are packed into one Bundle by BundleUtils.zipJson. open true
            // sends Switch.ON and false sends Switch.OFF.
            pbsCommonMessageAsync("method://request_system_permission", BundleUtils.zipJson(permission.asJson(), (open ? Switch.ON : Switch.OFF).asJson()), new IBundleCallback.Stub() {
                @Override
                public void callBack(Bundle result) {
                    // A reply without a value (e.g. unsupported) passes on 1.
                    Object value = result.containsKey("value") ? BundleUtils.simpleValue(result, Integer.class) : null;
                    // BundleUtils.simpleValue is read only when "value" is present. The result is
                    // cast to Integer, so it must be an Integer or null.
                    Integer code = value == null ? 1 : (Integer) value;
                    if (callback != null) {
                        callback.accept(code);
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            // Unlike the other wrappers, this one rethrows after printing, so the caller sees the
            // RemoteException.
            throw e;
        }
    }

    @Override
    public ServiceVersion pbsGetServiceVersionLocked() throws RemoteException {
        Bundle bundle = null;
        try {
            // zipJson with no arguments builds the request Bundle.
            bundle = pbsCommonMessageLocked("method://get_service_version", BundleUtils.zipJson());
        } catch (RemoteException e) {
            e.printStackTrace();
            // Rethrown, so a failed call never yields a default version.
            throw e;
        }
        // BundleUtils.findIn looks in the reply for a ServiceVersion.
        ServiceVersion result = BundleUtils.findIn(bundle, ServiceVersion.class);
        // A reply without a version gives a newly constructed ServiceVersion instead of null, so
        // callers always get an object.
        return result == null ? new ServiceVersion() : result;
    }
}
