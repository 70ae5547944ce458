/*
 * Declares the service's calls and carries them over Binder in both directions. A caller obtains
 * an IToBService from Stub.asInterface; outside the service's process that object is the Proxy.
 * Each Proxy method writes its arguments into a Parcel and sends them through BinderCalls.call
 * under code FIRST_CALL_TRANSACTION plus a fixed index. On the service side, Stub.onTransact turns
 * the code back into that index, reads the arguments in the same order, calls the matching
 * abstract method and writes any result into the reply. The declaration order, the Proxy's index
 * literals and the Stub's case labels are three copies of one table and must change together;
 * callback arguments travel as binders and are rebuilt with each callback interface's own
 * asInterface.
 */
package com.prilevik.tobservice.interfaces;

import android.bluetooth.BluetoothDevice;
import android.media.AudioFormat;
import android.os.Binder;
import android.os.Bundle;
import android.os.CpuUsageInfo;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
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

/**
 * The headset system service's binder interface. Every typed call of ToBServiceProxyImpl that
 * throws RemoteException goes straight to one of these methods; pbsCommonMessageLocked and
 * pbsCommonMessageAsync carry the rest as an action string and a Bundle. Each method has its own
 * transaction code, in the order declared here.
 */
public interface IToBService extends IInterface {
    /**
     * Index 0. Each declaration's position here is its transaction index, so inserting or moving
     * one shifts every later code and breaks any peer built against the old order.
     */
    void pbsFreezeScreen(boolean bFreeze) throws RemoteException;

    void pbsAppSetAPPAsHome(String packageName, String className, int displayId) throws RemoteException;

    /**
     * Index 2; unlike index 1, it takes a switch enum and a package name and no display id.
     */
    void pbsAppSetAPPAsHomeTwo(PBS_SwitchEnum iEnabled, String packageName) throws RemoteException;

    void pbsAppKeepAlive(String packageName, boolean iEnabled, int displayId) throws RemoteException;

    int pbsInstallOTAPackage(String packageName, int displayId) throws RemoteException;

    void pbsUpdateWifiDisplays() throws RemoteException;

    void pbsConnectWifiDisplay(PBS_WifiDisplayModel wifiDisplayModel) throws RemoteException;

    void pbsDisConnectWifiDisplay() throws RemoteException;

    void pbsForgetWifiDisplay(String displayName) throws RemoteException;

    PBS_WifiDisplayModel pbsGetConnectedWD() throws RemoteException;

    void pbsRenameWifiDisplay(String deviceAddress, String newName) throws RemoteException;

    void pbsScreenOff() throws RemoteException;

    void pbsScreenOn() throws RemoteException;

    /**
     * Index 13; each array is sent with a length prefix and may be null independently of the
     * other.
     */
    void pbsKillAppsByPidOrPackageName(int[] pid, String[] pkgNames, int displayId) throws RemoteException;

    void pbsStartRecordScreenBySurface(Surface displaySurface, int width, int height, int displayId) throws RemoteException;

    void pbsStopRecordScreenBySurface(int displayId) throws RemoteException;

    void pbsKillBackgroundAppsWithWhiteList(String[] whiteListPackageNames, int displayId) throws RemoteException;

    String[] pbsGetConfiguredWifi(int displayId) throws RemoteException;

    /**
     * Index 18, the first call that takes a callback; every callback parameter in this interface
     * is sent as a binder with writeStrongInterface.
     */
    void pbsPropertySetPowerOnOffLogo(PBS_PowerOnOffLogoEnum iEnabled, String packageName, int displayId, IBoolCallback callback) throws RemoteException;

    void pbsPropertySetHomeKey(PBS_HomeEventEnum event, PBS_HomeFunctionEnum function, IBoolCallback callback) throws RemoteException;

    void pbsPropertySetHomeKeyAll(PBS_HomeEventEnum event, PBS_HomeFunctionEnum function, int functionParam1, String functionParam2, String functionParam3, IBoolCallback callback) throws RemoteException;

    String pbsPropertyGetHomKeyStatus(PBS_HomeEventEnum event, int displayId) throws RemoteException;

    void pbsResetAllKeyToDefault(IBoolCallback callback) throws RemoteException;

    void pbsPropertyDisablePowerKey(boolean iDisableShortPressKey, boolean iDisableLongPressKey, IIntCallback callback) throws RemoteException;

    String pbsPropertyGetPowerKeyStatus(int displayId) throws RemoteException;

    void pbsControlSetDeviceAction(PBS_DeviceControlEnum EDeviceControl, IIntCallback callback) throws RemoteException;

    /**
     * Index 26, the one call here that returns a Bundle; both the argument Bundle and the result
     * travel as typed objects, so either may be null.
     */
    Bundle pbsCommonMessageLocked(String action, Bundle extraParams) throws RemoteException;

    /**
     * Index 27; returns a boolean directly and also takes an IBundleCallback binder, which the
     * Stub passes through as null when none was sent.
     */
    boolean pbsCommonMessageAsync(String action, Bundle extraParams, IBundleCallback callBack) throws RemoteException;

    String pbsStateGetDeviceInfo(PBS_SystemInfoEnum infoTypeEnum, int displayId) throws RemoteException;

    void pbsStartVrSettingsItem(PBS_StartVRSettingsEnum iType, boolean iShowAddress, int displayId) throws RemoteException;

    /**
     * Index 30, one of the calls whose callback comes before the display id on the wire; the Proxy
     * and the Stub both follow the parameter order.
     */
    int pbsPicoCastInit(IIntCallback callback, int displayId) throws RemoteException;

    PBS_PICOCastOptionValueEnum pbsPicoCastGetOptionOrStatus(PBS_PICOCastOptionOrStatusEnum optionEnum, int displayId) throws RemoteException;

    int pbsPicoCastSetOption(PBS_PICOCastOptionOrStatusEnum optionEnum, PBS_PICOCastOptionValueEnum option, int displayId) throws RemoteException;

    String pbsPicoCastGetUrl(PBS_PICOCastUrlTypeEnum urlTypeEnum, int displayId) throws RemoteException;

    int pbsPicoCastStopCast(int displayId) throws RemoteException;

    void pbsCloseMiracast() throws RemoteException;

    void pbsOpenMiracast() throws RemoteException;

    boolean pbsIsMiracastOn() throws RemoteException;

    void pbsEnableBackKey() throws RemoteException;

    void pbsDisableBackKey() throws RemoteException;

    int pbsGetBackKeyStatus(int displayId) throws RemoteException;

    int pbsCustomizeAppLibrary(String[] packageNames, PBS_SwitchEnum switchEnum, int displayId) throws RemoteException;

    String pbsGetAppLibraryHideList(int displayId) throws RemoteException;

    void pbsWriteConfigFileToDataLocal(String srcPackageName, String fileName, IBoolCallback callback) throws RemoteException;

    /**
     * Index 44. Index 46 has the same six-value layout, so swapping the two indices would go
     * unnoticed by the parceling yet run the other method.
     */
    void pbsTimingShutdown(int hour, int minute, int type, int offDays, int clearCache, boolean initial) throws RemoteException;

    String pbsGetTimingShutdownStatus(int displayId) throws RemoteException;

    void pbsTimingStartup(int hour, int minute, int type, int offDays, int clearCache, boolean initial) throws RemoteException;

    String pbsGetTimingStartupStatus(int displayId) throws RemoteException;

    String pbsGetSystemCountryCode(int displayId) throws RemoteException;

    int pbsSetSystemCountryCode(String countryCode, IIntCallback callback, int displayId) throws RemoteException;

    String pbsGetSystemLanguage(int displayId) throws RemoteException;

    int pbsSetSystemLanguage(String language, int displayId) throws RemoteException;

    int pbsConfigWifi(String SSID, String password, int displayId) throws RemoteException;

    void pbsControlSetAutoConnectWIFIWithErrorCodeCallback(String SSID, String password, int displayId, IIntCallback callback) throws RemoteException;

    void pbsControlClearAutoConnectWIFI(IBoolCallback callback) throws RemoteException;

    String pbsGetAutoConnectWiFiConfig(int displayId) throws RemoteException;

    void pbsBTDeviceSetPairingConfirmation(BluetoothDevice device, boolean confirm, int diplayId) throws RemoteException;

    /**
     * Index 57; takes no arguments and returns an array of platform CpuUsageInfo objects.
     */
    CpuUsageInfo[] pbsGetCpuUsages() throws RemoteException;

    float[] pbsGetDeviceTemperatures(int type, int displayId) throws RemoteException;

    void pbsControlSetAutoConnectWIFI(String SSID, String password, int displayId, IBoolCallback callback) throws RemoteException;

    String pbsGetAutoMiracastConfig(int displayId) throws RemoteException;

    void pbsStartScan() throws RemoteException;

    void pbsStopScan() throws RemoteException;

    void pbsAcquireWakeLock() throws RemoteException;

    void pbsReleaseWakeLock() throws RemoteException;

    void pbsSetWDModelsCallback(IWDModelsCallback callback) throws RemoteException;

    void pbsSetWDJsonCallback(IWDJsonCallback callback) throws RemoteException;

    /**
     * Index 67; the recording format is a platform AudioFormat and the call takes an
     * IBytesCallback binder.
     */
    void pbsStartRecordAudio(AudioFormat recordFormat, IBytesCallback callback, int displayId) throws RemoteException;

    void pbsStopRecordAudio(int displayId) throws RemoteException;

    int pbsPicoCastGetShowAuthorization(int displayId) throws RemoteException;

    int pbsPicoCastSetShowAuthorization(int isOpen, int displayId) throws RemoteException;

    void pbsControlSetPowerOffwithUSBCable(PBS_SwitchEnum isWith, int displayId) throws RemoteException;

    PBS_SwitchEnum pbsControlGetPowerOffWithUSBCable(int displayId) throws RemoteException;

    void pbsRemoveControllerHomeKey(PBS_HomeEventEnum event) throws RemoteException;

    void pbsRemoveBondBLEDevice(BluetoothDevice device, int displayId) throws RemoteException;

    String pbsGetCurrentLauncher(int displayId) throws RemoteException;

    void pbsPlayerPrepare(String path) throws RemoteException;

    void pbsPlayerStart(String path) throws RemoteException;

    void pbsPlayerPause(String path) throws RemoteException;

    void pbsPlayerContinuePlay(String path) throws RemoteException;

    void pbsPlayerStopPlayer(String path) throws RemoteException;

    void pbsPlayerSetSingleVideoLoop(PBS_SwitchEnum isLoop) throws RemoteException;

    void pbsPlayerSetMultiVideoLoop(PBS_SwitchEnum isLoop) throws RemoteException;

    void pbsPlayerSetMultiVideoList(String listPath, IIntCallback callback) throws RemoteException;

    void pbsPlayerSetPlayerMode(PBS_VideoPlayMode playerMode) throws RemoteException;

    /**
     * Index 85, the only call with a long argument.
     */
    void pbsPlayerSeekVideo(long position) throws RemoteException;

    void pbsPlayerSetMultiVideoJump(boolean isOpen) throws RemoteException;

    void pbsPlayerDeviceRecenter() throws RemoteException;

    void pbsPlayerGetCurProgress(String path, ILongCallback callback) throws RemoteException;

    void pbsPlayerGetDuration(String path, ILongCallback callback) throws RemoteException;

    void pbsPlayerSetControlUI(PBS_SwitchEnum isShow) throws RemoteException;

    void pbsPlayerPlayCompleteFinishLauncher(PBS_SwitchEnum finishLauncher) throws RemoteException;

    void pbsPlayerOpenPlayer(String path) throws RemoteException;

    void pbsExportMaps(IBoolCallback callback, int displayId) throws RemoteException;

    void pbsImportMaps(IBoolCallback callback, int displayId) throws RemoteException;

    boolean pbsSaveLargeSpaceMaps(int displayId) throws RemoteException;

    void pbsGetSwitchLargeSpaceStatus(IStringCallback callback, int displayId) throws RemoteException;

    void pbsPlayerGetCurPlayState(IIntCallback callback) throws RemoteException;

    int pbsGetSkipInitSettingPage(int displayId) throws RemoteException;

    int pbsSetSkipInitSettingPage(int skipInitSettingPage, int displayId) throws RemoteException;

    int pbsGetVolumeKeyStatus(int displayId) throws RemoteException;

    void pbsDisableVolumeKey() throws RemoteException;

    void pbsEnableVolumeKey() throws RemoteException;

    void pbsPropertySetScreenOffDelay(PBS_ScreenOffDelayTimeEnum screenOffDelayTimeEnum, IIntCallback callback) throws RemoteException;

    PBS_ScreenOffDelayTimeEnum pbsPropertyGetScreenOffDelay(int displayId) throws RemoteException;

    void pbsPropertySetSleepDelay(PBS_SleepDelayTimeEnum sleepDelayTimeEnum) throws RemoteException;

    PBS_SleepDelayTimeEnum pbsPropertyGetSleepDelay(int displayId) throws RemoteException;

    int pbsIsInitSettingComplete(int displayId) throws RemoteException;

    int pbsSetScreenCastAudioOutput(PBS_ScreencastAudioOutputEnum screencastAudioOutput, int displayId) throws RemoteException;

    PBS_ScreencastAudioOutputEnum pbsGetScreenCastAudioOutput(int displayId) throws RemoteException;

    int pbsGetEnterKeyStatus(int displayId) throws RemoteException;

    void pbsDisableEnterKey() throws RemoteException;

    void pbsEnableEnterKey() throws RemoteException;

    void pbsRecord() throws RemoteException;

    void pbsCapture() throws RemoteException;

    int pbsSetControllerKeyState(PBS_ControllerKeyEnum enumValue, PBS_SwitchEnum switchEnum, int displayId) throws RemoteException;

    int pbsGetControllerKeyState(PBS_ControllerKeyEnum enumValue, int displayId) throws RemoteException;

    void pbsSetControllerPairTime(PBS_ControllerPairTimeEnum enumValue, IIntCallback callback, int displayId) throws RemoteException;

    void pbsGetControllerPairTime(IGetControllerPairTimeCallback callback, int displayId) throws RemoteException;

    /**
     * Index 119; returns an int array, which the reply carries with its length.
     */
    int[] pbsGetControllerBattery(int displayId) throws RemoteException;

    int pbsGetControllerConnectState(int displayId) throws RemoteException;

    /**
     * Index 121, the call with the most arguments: four strings, then a string array, an int array
     * and the display id, all read back in that order.
     */
    int pbsStartActivity(String packageName, String activityName, String data, String type, String[] category, int[] flags, int displayId) throws RemoteException;

    void pbsControlAPPManger(PBS_PackageControlEnum packageControlEnum, String packageName, int displayId, IIntCallback callback) throws RemoteException;

    int pbsCustomizeSettingsTabStatus(PBS_CustomizeSettingsTabEnum settingsTabEnum, PBS_SwitchEnum switchEnum, int displayId) throws RemoteException;

    PBS_SwitchEnum pbsGetCustomizeSettingsTabStatus(PBS_CustomizeSettingsTabEnum settingsTabEnum, int displayId) throws RemoteException;

    void pbsSwitchLargeSpaceScene(IBoolCallback callback, boolean seamlessOrVr, int displayId) throws RemoteException;

    void pbsSwitchVolumeToHomeAndEnter(PBS_SwitchEnum isOpen, int displayId) throws RemoteException;

    PBS_SwitchEnum pbsIsVolumeChangeToHomeAndEnter() throws RemoteException;

    /**
     * Indices 128 to 131 end in an int named flags where most other calls end in a display id; on
     * the wire it is just one more int.
     */
    String pbsSwitchGetUsbConfigurationOption(int flags) throws RemoteException;

    void pbsSwitchSetUsbConfigurationOption(PBS_USBConfigModeEnum configMode, int flags) throws RemoteException;

    void pbsSwitchSystemFunction(PBS_SystemFunctionSwitchEnum systemFunction, PBS_SwitchEnum switchEnum, int flags) throws RemoteException;

    void pbsGetSwitchSystemFunctionStatus(PBS_SystemFunctionSwitchEnum systemFunction, IIntCallback callBack, int flags) throws RemoteException;

    /**
     * Base for the service implementation: a subclass supplies every abstract method and is handed
     * out as the binder, and onTransact routes each incoming code to one of those methods.
     */
    abstract class Stub extends Binder implements IToBService {
        /**
         * Token that enforceInterface checks on every call and that INTERFACE_TRANSACTION returns;
         * the Proxy sends the same constant, so changing it cuts off any peer that still uses the
         * old value.
         */
        private static final String DESCRIPTOR = "com.prilevik.tobservice.interfaces.IToBService";
        /**
         * Number of declared methods and so the count of valid indices, 0 to 131. It must grow
         * with each new method, or the new index fails the range check and goes to Binder's
         * default handling.
         */
        private static final int METHOD_COUNT = 132;

        public Stub() {
            // With the descriptor attached, asInterface on this object from inside the same
            // process finds it through queryLocalInterface and calls it directly instead of
            // building a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process this returns the local Stub. Otherwise it wraps the binder in a
         * Proxy that marshals calls. A null binder gives null.
         */
        public static IToBService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A binder received from another process has no local interface, so this returns null
            // and the Proxy branch below is taken.
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface instanceof IToBService) {
                return (IToBService) queryLocalInterface;
            }
            // A new Proxy is built on every call; it holds only the binder, so separate Proxies
            // for one binder behave the same.
            return new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            // Callers that need the binder for this object, for example to send it to another
            // process, get the Stub itself.
            return this;
        }

        /**
         * Transaction FIRST_CALL_TRANSACTION + i runs the i-th method declared above.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Replies with the descriptor alone, without enforceInterface, so a peer can learn
            // which interface this binder serves.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Turns the code back into a declaration index: for example, code
            // FIRST_CALL_TRANSACTION + 26 gives index 26, which the switch sends to
            // pbsCommonMessageLocked.
            int index = code - FIRST_CALL_TRANSACTION;
            // Negative indices come from codes below FIRST_CALL_TRANSACTION, and indices of 132 or
            // more have no method. Both go to Binder's default handling, so unknown codes never
            // reach the switch, which has no default branch.
            if (index < 0 || index >= METHOD_COUNT) {
                return super.onTransact(code, data, reply, flags);
            }
            // Checked before any argument is read; a mismatched token makes the call fail here, so
            // no service method runs for it.
            data.enforceInterface(DESCRIPTOR);
            // Each case reads its arguments with calls placed directly in the argument list. Java
            // evaluates arguments left to right, so the reads happen in parameter order, which is
            // also the order the Proxy writes them.
            switch (index) {
                case 0:
                    // Booleans travel as ints; any nonzero value reads as true, so a peer that
                    // writes 2 still gives true.
                    pbsFreezeScreen(data.readInt() != 0);
                    break;
                case 1:
                    // Methods that return nothing leave the switch with break and share the single
                    // writeNoException after it.
                    pbsAppSetAPPAsHome(data.readString(), data.readString(), data.readInt());
                    break;
                case 2:
                    // readTypedObject first reads a presence marker, so a null enum written by the
                    // Proxy arrives here as null rather than failing; the implementation must
                    // handle that.
                    pbsAppSetAPPAsHomeTwo(data.readTypedObject(PBS_SwitchEnum.CREATOR), data.readString());
                    break;
                case 3:
                    // Package name, then the keep-alive flag decoded with a nonzero test, then the
                    // display id.
                    pbsAppKeepAlive(data.readString(), data.readInt() != 0, data.readInt());
                    break;
                case 4: {
                    // Calls that return a value write writeNoException and then the value
                    // themselves and return at once. The shared reply code after the switch is
                    // skipped, so the no-exception header is written only once.
                    int result = pbsInstallOTAPackage(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 5:
                    pbsUpdateWifiDisplays();
                    break;
                case 6:
                    // The model is rebuilt through its CREATOR; it is null if the caller passed
                    // null.
                    pbsConnectWifiDisplay(data.readTypedObject(PBS_WifiDisplayModel.CREATOR));
                    break;
                case 7:
                    pbsDisConnectWifiDisplay();
                    break;
                case 8:
                    // A single string; a null display name written by the Proxy arrives as null.
                    pbsForgetWifiDisplay(data.readString());
                    break;
                case 9: {
                    PBS_WifiDisplayModel result = pbsGetConnectedWD();
                    reply.writeNoException();
                    // A null model is written as the absent marker, which the Proxy's
                    // readTypedObject turns back into null.
                    reply.writeTypedObject(result, 0);
                    return true;
                }
                case 10:
                    pbsRenameWifiDisplay(data.readString(), data.readString());
                    break;
                case 11:
                    pbsScreenOff();
                    break;
                case 12:
                    pbsScreenOn();
                    break;
                case 13:
                    // createIntArray and createStringArray read a length first; an array written
                    // as null comes back as null, so either list may be missing.
                    pbsKillAppsByPidOrPackageName(data.createIntArray(), data.createStringArray(), data.readInt());
                    break;
                case 14:
                    // The Surface is unparcelled through its platform CREATOR before the width,
                    // height and display id, in the Proxy's write order.
                    pbsStartRecordScreenBySurface(data.readTypedObject(Surface.CREATOR), data.readInt(), data.readInt(), data.readInt());
                    break;
                case 15:
                    pbsStopRecordScreenBySurface(data.readInt());
                    break;
                case 16:
                    // The white-list array is read with its length first and may be null; the
                    // display id follows.
                    pbsKillBackgroundAppsWithWhiteList(data.createStringArray(), data.readInt());
                    break;
                case 17: {
                    String[] result = pbsGetConfiguredWifi(data.readInt());
                    reply.writeNoException();
                    // A null array from the implementation is written as a null marker and reaches
                    // the Proxy as null.
                    reply.writeStringArray(result);
                    return true;
                }
                case 18:
                    // The callback binder is the last item here. A null binder, which is what a
                    // null callback becomes, is turned into a null IBoolCallback by asInterface.
                    pbsPropertySetPowerOnOffLogo(data.readTypedObject(PBS_PowerOnOffLogoEnum.CREATOR), data.readString(), data.readInt(), IBoolCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 19:
                    // Two typed enums and the callback binder, with no display id, unlike the
                    // power-on logo call just above.
                    pbsPropertySetHomeKey(data.readTypedObject(PBS_HomeEventEnum.CREATOR), data.readTypedObject(PBS_HomeFunctionEnum.CREATOR), IBoolCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 20:
                    // Unlike index 19, this home-key call carries an int and two strings between
                    // the enums and the callback, so the two calls cannot share a layout.
                    pbsPropertySetHomeKeyAll(data.readTypedObject(PBS_HomeEventEnum.CREATOR), data.readTypedObject(PBS_HomeFunctionEnum.CREATOR), data.readInt(), data.readString(), data.readString(), IBoolCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 21: {
                    // The home event enum and the display id go in, and the string status is
                    // written as the reply value.
                    String result = pbsPropertyGetHomKeyStatus(data.readTypedObject(PBS_HomeEventEnum.CREATOR), data.readInt());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 22:
                    // Only a callback binder is sent; the reply for this index carries nothing
                    // beyond the header.
                    pbsResetAllKeyToDefault(IBoolCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 23:
                    // The two booleans come first, short press then long press, each read with a
                    // nonzero test, then the IIntCallback binder.
                    pbsPropertyDisablePowerKey(data.readInt() != 0, data.readInt() != 0, IIntCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 24: {
                    // Only a display id comes in; the string result may be null.
                    String result = pbsPropertyGetPowerKeyStatus(data.readInt());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 25:
                    // The device action enum is read before the IIntCallback binder; the reply
                    // itself holds no value.
                    pbsControlSetDeviceAction(data.readTypedObject(PBS_DeviceControlEnum.CREATOR), IIntCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 26: {
                    // The action string comes before the Bundle, which is read through
                    // Bundle.CREATOR and may be null. The returned Bundle is written as a typed
                    // object, so null also reaches the caller as null.
                    Bundle result = pbsCommonMessageLocked(data.readString(), data.readTypedObject(Bundle.CREATOR));
                    reply.writeNoException();
                    reply.writeTypedObject(result, 0);
                    return true;
                }
                case 27: {
                    // The same action-then-Bundle layout as index 26, plus the callback binder at
                    // the end; the boolean result is sent as 1 or 0.
                    boolean result = pbsCommonMessageAsync(data.readString(), data.readTypedObject(Bundle.CREATOR), IBundleCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 28: {
                    // A typed PBS_SystemInfoEnum selects what is asked, followed by the display
                    // id; the answer is a single string.
                    String result = pbsStateGetDeviceInfo(data.readTypedObject(PBS_SystemInfoEnum.CREATOR), data.readInt());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 29:
                    // The boolean sits between the enum and the display id and is read as an int
                    // with a nonzero test.
                    pbsStartVrSettingsItem(data.readTypedObject(PBS_StartVRSettingsEnum.CREATOR), data.readInt() != 0, data.readInt());
                    break;
                case 30: {
                    // The callback binder is read before the display id here, as in the map and
                    // controller pair-time calls; calls such as index 18 and 53 put it after.
                    int result = pbsPicoCastInit(IIntCallback.Stub.asInterface(data.readStrongBinder()), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 31: {
                    // Both the option argument and the result are typed enum objects; a null
                    // result from the implementation goes back as the absent marker.
                    PBS_PICOCastOptionValueEnum result = pbsPicoCastGetOptionOrStatus(data.readTypedObject(PBS_PICOCastOptionOrStatusEnum.CREATOR), data.readInt());
                    reply.writeNoException();
                    reply.writeTypedObject(result, 0);
                    return true;
                }
                case 32: {
                    // Two typed enums in a row, then the display id; an int status is returned.
                    int result = pbsPicoCastSetOption(data.readTypedObject(PBS_PICOCastOptionOrStatusEnum.CREATOR), data.readTypedObject(PBS_PICOCastOptionValueEnum.CREATOR), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 33: {
                    // The URL type enum and the display id go in, and one string comes out.
                    String result = pbsPicoCastGetUrl(data.readTypedObject(PBS_PICOCastUrlTypeEnum.CREATOR), data.readInt());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 34: {
                    // Only the display id is read, and the int the implementation returns is sent
                    // back unchanged.
                    int result = pbsPicoCastStopCast(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 35:
                    pbsCloseMiracast();
                    break;
                case 36:
                    pbsOpenMiracast();
                    break;
                case 37: {
                    boolean result = pbsIsMiracastOn();
                    reply.writeNoException();
                    // The boolean result is sent as 1 or 0; the Proxy turns it back into a boolean
                    // with a nonzero test.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 38:
                    pbsEnableBackKey();
                    break;
                case 39:
                    pbsDisableBackKey();
                    break;
                case 40: {
                    // Status getters such as this one, and the volume and enter key getters at 100
                    // and 110, return a plain int that the Stub passes through untouched.
                    int result = pbsGetBackKeyStatus(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 41: {
                    // A string array, a typed switch enum and the display id; a null package list
                    // reaches the implementation as null.
                    int result = pbsCustomizeAppLibrary(data.createStringArray(), data.readTypedObject(PBS_SwitchEnum.CREATOR), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 42: {
                    // Returns the hide list as one string rather than as an array.
                    String result = pbsGetAppLibraryHideList(data.readInt());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 43:
                    pbsWriteConfigFileToDataLocal(data.readString(), data.readString(), IBoolCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 44:
                    // Six values read in order: hour, minute, type, offDays, clearCache and the
                    // initial flag, the last as an int with a nonzero test. Index 46 reads the
                    // identical layout.
                    pbsTimingShutdown(data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt() != 0);
                    break;
                case 45: {
                    // The shutdown and startup status getters at 45 and 47 each take only a
                    // display id and return a string.
                    String result = pbsGetTimingShutdownStatus(data.readInt());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 46:
                    pbsTimingStartup(data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt() != 0);
                    break;
                case 47: {
                    String result = pbsGetTimingStartupStatus(data.readInt());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 48: {
                    String result = pbsGetSystemCountryCode(data.readInt());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 49: {
                    // String, callback binder, display id: the callback sits in the middle here,
                    // unlike the WIFI calls at 53 and 59, where it comes last.
                    int result = pbsSetSystemCountryCode(data.readString(), IIntCallback.Stub.asInterface(data.readStrongBinder()), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 50: {
                    String result = pbsGetSystemLanguage(data.readInt());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 51: {
                    int result = pbsSetSystemLanguage(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 52: {
                    // SSID, password and display id are read as two strings and an int; the int
                    // result is written straight back.
                    int result = pbsConfigWifi(data.readString(), data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 53:
                    // Index 53 and index 59 share the SSID, password, display id order and differ
                    // only in the callback type: IIntCallback here, IBoolCallback there.
                    pbsControlSetAutoConnectWIFIWithErrorCodeCallback(data.readString(), data.readString(), data.readInt(), IIntCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 54:
                    // Only the IBoolCallback binder is read; no SSID or display id travels with
                    // this call.
                    pbsControlClearAutoConnectWIFI(IBoolCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 55: {
                    // The display id goes in, and the configuration string comes out and may be
                    // null.
                    String result = pbsGetAutoConnectWiFiConfig(data.readInt());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 56:
                    // The BluetoothDevice is a platform Parcelable read through its CREATOR,
                    // followed by the confirm flag and the display id.
                    pbsBTDeviceSetPairingConfirmation(data.readTypedObject(BluetoothDevice.CREATOR), data.readInt() != 0, data.readInt());
                    break;
                case 57: {
                    CpuUsageInfo[] result = pbsGetCpuUsages();
                    reply.writeNoException();
                    // writeTypedArray writes the length and then each element behind a presence
                    // marker, matching createTypedArray(CpuUsageInfo.CREATOR) in the Proxy; a null
                    // array travels as null.
                    reply.writeTypedArray(result, 0);
                    return true;
                }
                case 58: {
                    float[] result = pbsGetDeviceTemperatures(data.readInt(), data.readInt());
                    reply.writeNoException();
                    // The float array is written with its length; a null result comes back to the
                    // Proxy as null through createFloatArray.
                    reply.writeFloatArray(result);
                    return true;
                }
                case 59:
                    // The same SSID, password, display id layout as case 53; here the binder is
                    // rebuilt as an IBoolCallback.
                    pbsControlSetAutoConnectWIFI(data.readString(), data.readString(), data.readInt(), IBoolCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 60: {
                    String result = pbsGetAutoMiracastConfig(data.readInt());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 61:
                    // The scan, wake-lock and other argument-free void calls read nothing after
                    // enforceInterface.
                    pbsStartScan();
                    break;
                case 62:
                    pbsStopScan();
                    break;
                case 63:
                    pbsAcquireWakeLock();
                    break;
                case 64:
                    pbsReleaseWakeLock();
                    break;
                case 65:
                    // The WD callback calls at 65 and 66 each take only a binder; a null binder
                    // becomes a null callback for the implementation.
                    pbsSetWDModelsCallback(IWDModelsCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 66:
                    pbsSetWDJsonCallback(IWDJsonCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 67:
                    // AudioFormat is read through its platform CREATOR, then the IBytesCallback
                    // binder, then the display id.
                    pbsStartRecordAudio(data.readTypedObject(AudioFormat.CREATOR), IBytesCallback.Stub.asInterface(data.readStrongBinder()), data.readInt());
                    break;
                case 68:
                    // Stopping takes only the display id; no reference to the earlier callback is
                    // sent.
                    pbsStopRecordAudio(data.readInt());
                    break;
                case 69: {
                    int result = pbsPicoCastGetShowAuthorization(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 70: {
                    // Both ints are passed as read; nothing here restricts isOpen to 0 or 1.
                    int result = pbsPicoCastSetShowAuthorization(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 71:
                    pbsControlSetPowerOffwithUSBCable(data.readTypedObject(PBS_SwitchEnum.CREATOR), data.readInt());
                    break;
                case 72: {
                    PBS_SwitchEnum result = pbsControlGetPowerOffWithUSBCable(data.readInt());
                    reply.writeNoException();
                    reply.writeTypedObject(result, 0);
                    return true;
                }
                case 73:
                    pbsRemoveControllerHomeKey(data.readTypedObject(PBS_HomeEventEnum.CREATOR));
                    break;
                case 74:
                    // The device is read through BluetoothDevice.CREATOR, then the display id.
                    pbsRemoveBondBLEDevice(data.readTypedObject(BluetoothDevice.CREATOR), data.readInt());
                    break;
                case 75: {
                    // The launcher is returned as a string and may be null.
                    String result = pbsGetCurrentLauncher(data.readInt());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 76:
                    // The player calls from 76 to 80 each read one path string and put no value in
                    // the reply.
                    pbsPlayerPrepare(data.readString());
                    break;
                case 77:
                    pbsPlayerStart(data.readString());
                    break;
                case 78:
                    pbsPlayerPause(data.readString());
                    break;
                case 79:
                    pbsPlayerContinuePlay(data.readString());
                    break;
                case 80:
                    pbsPlayerStopPlayer(data.readString());
                    break;
                case 81:
                    // The loop and UI switch calls at 81, 82, 90 and 91 each read one typed
                    // PBS_SwitchEnum, which may be null.
                    pbsPlayerSetSingleVideoLoop(data.readTypedObject(PBS_SwitchEnum.CREATOR));
                    break;
                case 82:
                    pbsPlayerSetMultiVideoLoop(data.readTypedObject(PBS_SwitchEnum.CREATOR));
                    break;
                case 83:
                    // The list path comes before the IIntCallback binder.
                    pbsPlayerSetMultiVideoList(data.readString(), IIntCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 84:
                    // The play mode travels as a typed PBS_VideoPlayMode and may be null.
                    pbsPlayerSetPlayerMode(data.readTypedObject(PBS_VideoPlayMode.CREATOR));
                    break;
                case 85:
                    // The only readLong in the switch; reading an int here would take only half
                    // the value and leave the rest of the parcel misaligned.
                    pbsPlayerSeekVideo(data.readLong());
                    break;
                case 86:
                    // The jump flag is a boolean sent as an int and read with a nonzero test.
                    pbsPlayerSetMultiVideoJump(data.readInt() != 0);
                    break;
                case 87:
                    pbsPlayerDeviceRecenter();
                    break;
                case 88:
                    // The progress and duration calls at 88 and 89 read a path and an
                    // ILongCallback binder and put no value in the reply.
                    pbsPlayerGetCurProgress(data.readString(), ILongCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 89:
                    pbsPlayerGetDuration(data.readString(), ILongCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 90:
                    pbsPlayerSetControlUI(data.readTypedObject(PBS_SwitchEnum.CREATOR));
                    break;
                case 91:
                    pbsPlayerPlayCompleteFinishLauncher(data.readTypedObject(PBS_SwitchEnum.CREATOR));
                    break;
                case 92:
                    pbsPlayerOpenPlayer(data.readString());
                    break;
                case 93:
                    // In both map calls, 93 and 94, the callback binder comes before the display
                    // id.
                    pbsExportMaps(IBoolCallback.Stub.asInterface(data.readStrongBinder()), data.readInt());
                    break;
                case 94:
                    pbsImportMaps(IBoolCallback.Stub.asInterface(data.readStrongBinder()), data.readInt());
                    break;
                case 95: {
                    // The save result is sent as 1 or 0.
                    boolean result = pbsSaveLargeSpaceMaps(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 96:
                    pbsGetSwitchLargeSpaceStatus(IStringCallback.Stub.asInterface(data.readStrongBinder()), data.readInt());
                    break;
                case 97:
                    // Only an IIntCallback binder is read; the reply holds no value.
                    pbsPlayerGetCurPlayState(IIntCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 98: {
                    int result = pbsGetSkipInitSettingPage(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 99: {
                    // The first int is the skip setting and the second is the display id; both are
                    // passed through unchanged, and an int result is returned.
                    int result = pbsSetSkipInitSettingPage(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 100: {
                    int result = pbsGetVolumeKeyStatus(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 101:
                    pbsDisableVolumeKey();
                    break;
                case 102:
                    pbsEnableVolumeKey();
                    break;
                case 103:
                    // The screen-off delay setter takes an IIntCallback but no display id, whereas
                    // the sleep delay setter at 105 takes neither.
                    pbsPropertySetScreenOffDelay(data.readTypedObject(PBS_ScreenOffDelayTimeEnum.CREATOR), IIntCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 104: {
                    PBS_ScreenOffDelayTimeEnum result = pbsPropertyGetScreenOffDelay(data.readInt());
                    reply.writeNoException();
                    reply.writeTypedObject(result, 0);
                    return true;
                }
                case 105:
                    // Only the sleep delay enum is read; there is no display id and no callback.
                    pbsPropertySetSleepDelay(data.readTypedObject(PBS_SleepDelayTimeEnum.CREATOR));
                    break;
                case 106: {
                    // The getter takes a display id, though the setter at 105 takes none.
                    PBS_SleepDelayTimeEnum result = pbsPropertyGetSleepDelay(data.readInt());
                    reply.writeNoException();
                    reply.writeTypedObject(result, 0);
                    return true;
                }
                case 107: {
                    // Returns an int rather than a boolean, passed through as the implementation
                    // gives it.
                    int result = pbsIsInitSettingComplete(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 108: {
                    // The screencast audio output enum and the display id go in, and an int status
                    // comes out; the getter at 109 returns the enum itself.
                    int result = pbsSetScreenCastAudioOutput(data.readTypedObject(PBS_ScreencastAudioOutputEnum.CREATOR), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 109: {
                    PBS_ScreencastAudioOutputEnum result = pbsGetScreenCastAudioOutput(data.readInt());
                    reply.writeNoException();
                    reply.writeTypedObject(result, 0);
                    return true;
                }
                case 110: {
                    int result = pbsGetEnterKeyStatus(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 111:
                    pbsDisableEnterKey();
                    break;
                case 112:
                    pbsEnableEnterKey();
                    break;
                case 113:
                    // Record and capture take no arguments and put no value in the reply.
                    pbsRecord();
                    break;
                case 114:
                    pbsCapture();
                    break;
                case 115: {
                    // Controller key enum, switch enum, display id, read in that order to match
                    // the Proxy at index 115.
                    int result = pbsSetControllerKeyState(data.readTypedObject(PBS_ControllerKeyEnum.CREATOR), data.readTypedObject(PBS_SwitchEnum.CREATOR), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 116: {
                    // The key state comes back as an int, not as a PBS_SwitchEnum, even though the
                    // setter at 115 takes the enum.
                    int result = pbsGetControllerKeyState(data.readTypedObject(PBS_ControllerKeyEnum.CREATOR), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 117:
                    // Enum, callback binder, display id; index 118 drops the enum and reads the
                    // callback first.
                    pbsSetControllerPairTime(data.readTypedObject(PBS_ControllerPairTimeEnum.CREATOR), IIntCallback.Stub.asInterface(data.readStrongBinder()), data.readInt());
                    break;
                case 118:
                    // Only the IGetControllerPairTimeCallback binder and the display id are read;
                    // the pair time itself is not in the reply.
                    pbsGetControllerPairTime(IGetControllerPairTimeCallback.Stub.asInterface(data.readStrongBinder()), data.readInt());
                    break;
                case 119: {
                    int[] result = pbsGetControllerBattery(data.readInt());
                    reply.writeNoException();
                    reply.writeIntArray(result);
                    return true;
                }
                case 120: {
                    // The display id goes in, and the connection state comes out as a plain int.
                    int result = pbsGetControllerConnectState(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 121: {
                    // Four strings, then the category string array, the flags int array and the
                    // display id; the arrays use length-prefixed reads, so null arrays stay null.
                    int result = pbsStartActivity(data.readString(), data.readString(), data.readString(), data.readString(), data.createStringArray(), data.createIntArray(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 122:
                    pbsControlAPPManger(data.readTypedObject(PBS_PackageControlEnum.CREATOR), data.readString(), data.readInt(), IIntCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 123: {
                    // Tab enum, switch enum, display id; the getter at 124 answers with a
                    // PBS_SwitchEnum rather than an int.
                    int result = pbsCustomizeSettingsTabStatus(data.readTypedObject(PBS_CustomizeSettingsTabEnum.CREATOR), data.readTypedObject(PBS_SwitchEnum.CREATOR), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 124: {
                    PBS_SwitchEnum result = pbsGetCustomizeSettingsTabStatus(data.readTypedObject(PBS_CustomizeSettingsTabEnum.CREATOR), data.readInt());
                    reply.writeNoException();
                    reply.writeTypedObject(result, 0);
                    return true;
                }
                case 125:
                    // Here the callback binder comes first, then the boolean and the display id.
                    pbsSwitchLargeSpaceScene(IBoolCallback.Stub.asInterface(data.readStrongBinder()), data.readInt() != 0, data.readInt());
                    break;
                case 126:
                    // The switch enum, then the display id; the matching getter at 127 takes no
                    // arguments.
                    pbsSwitchVolumeToHomeAndEnter(data.readTypedObject(PBS_SwitchEnum.CREATOR), data.readInt());
                    break;
                case 127: {
                    PBS_SwitchEnum result = pbsIsVolumeChangeToHomeAndEnter();
                    reply.writeNoException();
                    reply.writeTypedObject(result, 0);
                    return true;
                }
                case 128: {
                    String result = pbsSwitchGetUsbConfigurationOption(data.readInt());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 129:
                    pbsSwitchSetUsbConfigurationOption(data.readTypedObject(PBS_USBConfigModeEnum.CREATOR), data.readInt());
                    break;
                case 130:
                    // Two typed enums, then the int named flags; index 131 puts an IIntCallback
                    // binder between the enum and flags instead.
                    pbsSwitchSystemFunction(data.readTypedObject(PBS_SystemFunctionSwitchEnum.CREATOR), data.readTypedObject(PBS_SwitchEnum.CREATOR), data.readInt());
                    break;
                case 131:
                    pbsGetSwitchSystemFunctionStatus(data.readTypedObject(PBS_SystemFunctionSwitchEnum.CREATOR), IIntCallback.Stub.asInterface(data.readStrongBinder()), data.readInt());
                    break;
            }
            // Reached only by the void cases, which write no value, so their reply holds just the
            // no-exception header.
            reply.writeNoException();
            // True marks the code as handled; every code that reaches the switch is in range and
            // has a case.
            return true;
        }

        /**
         * Client side for a service in another process: each method packs its arguments with a
         * writer lambda, names its index, and gives a reader lambda for the result, or null when
         * it returns nothing.
         */
        private static class Proxy implements IToBService {
            /**
             * The service's binder; every call goes through it and asBinder hands it back, so
             * passing this Proxy on sends the service's own binder.
             */
            private final IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Single path for all 132 methods: the index becomes the code FIRST_CALL_TRANSACTION +
             * index, so index 0 is FIRST_CALL_TRANSACTION itself and index 131 is 131 above it.
             */
            private <T> T call(int index, BinderCalls.Writer writer, BinderCalls.Reader<T> reader) throws RemoteException {
                // DESCRIPTOR is passed with every call; the Stub's enforceInterface checks
                // incoming data against this same constant.
                return BinderCalls.call(mRemote, DESCRIPTOR, FIRST_CALL_TRANSACTION + index, writer, reader);
            }

            @Override
            public void pbsFreezeScreen(boolean bFreeze) throws RemoteException {
                // Writes the boolean as 1 or 0, the form the Stub's nonzero test expects.
                call(0, out -> out.writeInt(bFreeze ? 1 : 0), null);
            }

            @Override
            public void pbsAppSetAPPAsHome(String packageName, String className, int displayId) throws RemoteException {
                // For every method here, the writer's order is the wire layout. The Stub's case
                // for the same index reads in exactly this order, so any change must be made on
                // both sides.
                call(1, out -> {
                    out.writeString(packageName);
                    out.writeString(className);
                    out.writeInt(displayId);
                }, null);
            }

            @Override
            public void pbsAppSetAPPAsHomeTwo(PBS_SwitchEnum iEnabled, String packageName) throws RemoteException {
                call(2, out -> {
                    // writeTypedObject with flags 0 writes a presence marker before the enum, so a
                    // null iEnabled is sent as absent rather than throwing.
                    out.writeTypedObject(iEnabled, 0);
                    out.writeString(packageName);
                }, null);
            }

            @Override
            public void pbsAppKeepAlive(String packageName, boolean iEnabled, int displayId) throws RemoteException {
                call(3, out -> {
                    out.writeString(packageName);
                    // The keep-alive flag is written as 1 or 0 between the package name and the
                    // display id.
                    out.writeInt(iEnabled ? 1 : 0);
                    out.writeInt(displayId);
                }, null);
            }

            @Override
            public int pbsInstallOTAPackage(String packageName, int displayId) throws RemoteException {
                // The reader takes the int result from the reply, where the Stub wrote it straight
                // after the no-exception header.
                return call(4, out -> {
                    out.writeString(packageName);
                    out.writeInt(displayId);
                }, in -> in.readInt());
            }

            @Override
            public void pbsUpdateWifiDisplays() throws RemoteException {
                // Argument-free calls pass an empty writer; only the code tells the service which
                // method to run.
                call(5, out -> { }, null);
            }

            @Override
            public void pbsConnectWifiDisplay(PBS_WifiDisplayModel wifiDisplayModel) throws RemoteException {
                // A null model is written as absent, and the Stub's readTypedObject gives the
                // implementation null.
                call(6, out -> out.writeTypedObject(wifiDisplayModel, 0), null);
            }

            @Override
            public void pbsDisConnectWifiDisplay() throws RemoteException {
                call(7, out -> { }, null);
            }

            @Override
            public void pbsForgetWifiDisplay(String displayName) throws RemoteException {
                call(8, out -> out.writeString(displayName), null);
            }

            @Override
            public PBS_WifiDisplayModel pbsGetConnectedWD() throws RemoteException {
                // The reader rebuilds the model through its CREATOR and returns null if the
                // service sent none.
                return call(9, out -> { }, in -> in.readTypedObject(PBS_WifiDisplayModel.CREATOR));
            }

            @Override
            public void pbsRenameWifiDisplay(String deviceAddress, String newName) throws RemoteException {
                // Address, then new name; both are plain strings, so swapping them would go
                // unnoticed by the parceling.
                call(10, out -> {
                    out.writeString(deviceAddress);
                    out.writeString(newName);
                }, null);
            }

            @Override
            public void pbsScreenOff() throws RemoteException {
                call(11, out -> { }, null);
            }

            @Override
            public void pbsScreenOn() throws RemoteException {
                call(12, out -> { }, null);
            }

            @Override
            public void pbsKillAppsByPidOrPackageName(int[] pid, String[] pkgNames, int displayId) throws RemoteException {
                call(13, out -> {
                    // A null pid or package array is written as a null marker, which the Stub's
                    // create calls turn back into null.
                    out.writeIntArray(pid);
                    out.writeStringArray(pkgNames);
                    out.writeInt(displayId);
                }, null);
            }

            @Override
            public void pbsStartRecordScreenBySurface(Surface displaySurface, int width, int height, int displayId) throws RemoteException {
                call(14, out -> {
                    // The Surface goes first as a typed object behind a presence marker, so a null
                    // Surface is accepted.
                    out.writeTypedObject(displaySurface, 0);
                    out.writeInt(width);
                    out.writeInt(height);
                    out.writeInt(displayId);
                }, null);
            }

            @Override
            public void pbsStopRecordScreenBySurface(int displayId) throws RemoteException {
                call(15, out -> out.writeInt(displayId), null);
            }

            @Override
            public void pbsKillBackgroundAppsWithWhiteList(String[] whiteListPackageNames, int displayId) throws RemoteException {
                call(16, out -> {
                    // A null white list is written as a null marker and arrives as null.
                    out.writeStringArray(whiteListPackageNames);
                    out.writeInt(displayId);
                }, null);
            }

            @Override
            public String[] pbsGetConfiguredWifi(int displayId) throws RemoteException {
                // createStringArray returns null when the service wrote a null array.
                return call(17, out -> out.writeInt(displayId), in -> in.createStringArray());
            }

            @Override
            public void pbsPropertySetPowerOnOffLogo(PBS_PowerOnOffLogoEnum iEnabled, String packageName, int displayId, IBoolCallback callback) throws RemoteException {
                call(18, out -> {
                    out.writeTypedObject(iEnabled, 0);
                    out.writeString(packageName);
                    out.writeInt(displayId);
                    // writeStrongInterface sends callback.asBinder(), or null for a null callback;
                    // for the callback Proxies in this package that is their remote binder, and
                    // for a Stub it is the Stub itself.
                    out.writeStrongInterface(callback);
                }, null);
            }

            @Override
            public void pbsPropertySetHomeKey(PBS_HomeEventEnum event, PBS_HomeFunctionEnum function, IBoolCallback callback) throws RemoteException {
                call(19, out -> {
                    out.writeTypedObject(event, 0);
                    out.writeTypedObject(function, 0);
                    out.writeStrongInterface(callback);
                }, null);
            }

            @Override
            public void pbsPropertySetHomeKeyAll(PBS_HomeEventEnum event, PBS_HomeFunctionEnum function, int functionParam1, String functionParam2, String functionParam3, IBoolCallback callback) throws RemoteException {
                call(20, out -> {
                    // Three values sit between the two enums and the callback: functionParam1 as
                    // an int, then functionParam2 and functionParam3 as strings.
                    out.writeTypedObject(event, 0);
                    out.writeTypedObject(function, 0);
                    out.writeInt(functionParam1);
                    out.writeString(functionParam2);
                    out.writeString(functionParam3);
                    out.writeStrongInterface(callback);
                }, null);
            }

            @Override
            public String pbsPropertyGetHomKeyStatus(PBS_HomeEventEnum event, int displayId) throws RemoteException {
                // Returns the String the Stub wrote, which may be null.
                return call(21, out -> {
                    out.writeTypedObject(event, 0);
                    out.writeInt(displayId);
                }, in -> in.readString());
            }

            @Override
            public void pbsResetAllKeyToDefault(IBoolCallback callback) throws RemoteException {
                call(22, out -> out.writeStrongInterface(callback), null);
            }

            @Override
            public void pbsPropertyDisablePowerKey(boolean iDisableShortPressKey, boolean iDisableLongPressKey, IIntCallback callback) throws RemoteException {
                call(23, out -> {
                    // Both key flags are written as 1 or 0, short press first.
                    out.writeInt(iDisableShortPressKey ? 1 : 0);
                    out.writeInt(iDisableLongPressKey ? 1 : 0);
                    out.writeStrongInterface(callback);
                }, null);
            }

            @Override
            public String pbsPropertyGetPowerKeyStatus(int displayId) throws RemoteException {
                return call(24, out -> out.writeInt(displayId), in -> in.readString());
            }

            @Override
            public void pbsControlSetDeviceAction(PBS_DeviceControlEnum EDeviceControl, IIntCallback callback) throws RemoteException {
                // The device action enum goes first and the IIntCallback binder second; no display
                // id is sent.
                call(25, out -> {
                    out.writeTypedObject(EDeviceControl, 0);
                    out.writeStrongInterface(callback);
                }, null);
            }

            @Override
            public Bundle pbsCommonMessageLocked(String action, Bundle extraParams) throws RemoteException {
                // The action string goes before the Bundle, matching the Stub's two reads at case
                // 26; the reply's Bundle is rebuilt through Bundle.CREATOR.
                return call(26, out -> {
                    out.writeString(action);
                    out.writeTypedObject(extraParams, 0);
                }, in -> in.readTypedObject(Bundle.CREATOR));
            }

            @Override
            public boolean pbsCommonMessageAsync(String action, Bundle extraParams, IBundleCallback callBack) throws RemoteException {
                // The boolean reply is decoded with a nonzero test from the int the Stub wrote as
                // 1 or 0.
                return call(27, out -> {
                    out.writeString(action);
                    out.writeTypedObject(extraParams, 0);
                    out.writeStrongInterface(callBack);
                }, in -> in.readInt() != 0);
            }

            @Override
            public String pbsStateGetDeviceInfo(PBS_SystemInfoEnum infoTypeEnum, int displayId) throws RemoteException {
                // The info enum and the display id go out; the reader takes a single string from
                // the reply.
                return call(28, out -> {
                    out.writeTypedObject(infoTypeEnum, 0);
                    out.writeInt(displayId);
                }, in -> in.readString());
            }

            @Override
            public void pbsStartVrSettingsItem(PBS_StartVRSettingsEnum iType, boolean iShowAddress, int displayId) throws RemoteException {
                call(29, out -> {
                    // The settings enum, then the show-address flag as 1 or 0, then the display
                    // id.
                    out.writeTypedObject(iType, 0);
                    out.writeInt(iShowAddress ? 1 : 0);
                    out.writeInt(displayId);
                }, null);
            }

            @Override
            public int pbsPicoCastInit(IIntCallback callback, int displayId) throws RemoteException {
                // Callback first, then the display id, the order in which case 30 reads them.
                return call(30, out -> {
                    out.writeStrongInterface(callback);
                    out.writeInt(displayId);
                }, in -> in.readInt());
            }

            @Override
            public PBS_PICOCastOptionValueEnum pbsPicoCastGetOptionOrStatus(PBS_PICOCastOptionOrStatusEnum optionEnum, int displayId) throws RemoteException {
                // The reader rebuilds the option value enum through its CREATOR and yields null if
                // the service sent none.
                return call(31, out -> {
                    out.writeTypedObject(optionEnum, 0);
                    out.writeInt(displayId);
                }, in -> in.readTypedObject(PBS_PICOCastOptionValueEnum.CREATOR));
            }

            @Override
            public int pbsPicoCastSetOption(PBS_PICOCastOptionOrStatusEnum optionEnum, PBS_PICOCastOptionValueEnum option, int displayId) throws RemoteException {
                return call(32, out -> {
                    out.writeTypedObject(optionEnum, 0);
                    out.writeTypedObject(option, 0);
                    out.writeInt(displayId);
                }, in -> in.readInt());
            }

            @Override
            public String pbsPicoCastGetUrl(PBS_PICOCastUrlTypeEnum urlTypeEnum, int displayId) throws RemoteException {
                return call(33, out -> {
                    out.writeTypedObject(urlTypeEnum, 0);
                    out.writeInt(displayId);
                }, in -> in.readString());
            }

            @Override
            public int pbsPicoCastStopCast(int displayId) throws RemoteException {
                return call(34, out -> out.writeInt(displayId), in -> in.readInt());
            }

            @Override
            public void pbsCloseMiracast() throws RemoteException {
                call(35, out -> { }, null);
            }

            @Override
            public void pbsOpenMiracast() throws RemoteException {
                call(36, out -> { }, null);
            }

            @Override
            public boolean pbsIsMiracastOn() throws RemoteException {
                // No arguments, but a reply: the state comes back as an int that the reader
                // decodes with a nonzero test.
                return call(37, out -> { }, in -> in.readInt() != 0);
            }

            @Override
            public void pbsEnableBackKey() throws RemoteException {
                call(38, out -> { }, null);
            }

            @Override
            public void pbsDisableBackKey() throws RemoteException {
                call(39, out -> { }, null);
            }

            @Override
            public int pbsGetBackKeyStatus(int displayId) throws RemoteException {
                return call(40, out -> out.writeInt(displayId), in -> in.readInt());
            }

            @Override
            public int pbsCustomizeAppLibrary(String[] packageNames, PBS_SwitchEnum switchEnum, int displayId) throws RemoteException {
                return call(41, out -> {
                    // The package list goes first with its length prefix, then the switch enum,
                    // then the display id; the int reply is returned as it is.
                    out.writeStringArray(packageNames);
                    out.writeTypedObject(switchEnum, 0);
                    out.writeInt(displayId);
                }, in -> in.readInt());
            }

            @Override
            public String pbsGetAppLibraryHideList(int displayId) throws RemoteException {
                return call(42, out -> out.writeInt(displayId), in -> in.readString());
            }

            @Override
            public void pbsWriteConfigFileToDataLocal(String srcPackageName, String fileName, IBoolCallback callback) throws RemoteException {
                call(43, out -> {
                    out.writeString(srcPackageName);
                    out.writeString(fileName);
                    out.writeStrongInterface(callback);
                }, null);
            }

            @Override
            public void pbsTimingShutdown(int hour, int minute, int type, int offDays, int clearCache, boolean initial) throws RemoteException {
                // The same six writes as pbsTimingStartup below; only the index, 44 here and 46
                // there, tells the service which one to run.
                call(44, out -> {
                    out.writeInt(hour);
                    out.writeInt(minute);
                    out.writeInt(type);
                    out.writeInt(offDays);
                    out.writeInt(clearCache);
                    out.writeInt(initial ? 1 : 0);
                }, null);
            }

            @Override
            public String pbsGetTimingShutdownStatus(int displayId) throws RemoteException {
                return call(45, out -> out.writeInt(displayId), in -> in.readString());
            }

            @Override
            public void pbsTimingStartup(int hour, int minute, int type, int offDays, int clearCache, boolean initial) throws RemoteException {
                call(46, out -> {
                    out.writeInt(hour);
                    out.writeInt(minute);
                    out.writeInt(type);
                    out.writeInt(offDays);
                    out.writeInt(clearCache);
                    out.writeInt(initial ? 1 : 0);
                }, null);
            }

            @Override
            public String pbsGetTimingStartupStatus(int displayId) throws RemoteException {
                return call(47, out -> out.writeInt(displayId), in -> in.readString());
            }

            @Override
            public String pbsGetSystemCountryCode(int displayId) throws RemoteException {
                return call(48, out -> out.writeInt(displayId), in -> in.readString());
            }

            @Override
            public int pbsSetSystemCountryCode(String countryCode, IIntCallback callback, int displayId) throws RemoteException {
                // The callback sits between the country code and the display id, the order in
                // which case 49 reads them.
                return call(49, out -> {
                    out.writeString(countryCode);
                    out.writeStrongInterface(callback);
                    out.writeInt(displayId);
                }, in -> in.readInt());
            }

            @Override
            public String pbsGetSystemLanguage(int displayId) throws RemoteException {
                return call(50, out -> out.writeInt(displayId), in -> in.readString());
            }

            @Override
            public int pbsSetSystemLanguage(String language, int displayId) throws RemoteException {
                // The language string and the display id go out; the service's int answer is
                // returned unchanged.
                return call(51, out -> {
                    out.writeString(language);
                    out.writeInt(displayId);
                }, in -> in.readInt());
            }

            @Override
            public int pbsConfigWifi(String SSID, String password, int displayId) throws RemoteException {
                return call(52, out -> {
                    out.writeString(SSID);
                    out.writeString(password);
                    out.writeInt(displayId);
                }, in -> in.readInt());
            }

            @Override
            public void pbsControlSetAutoConnectWIFIWithErrorCodeCallback(String SSID, String password, int displayId, IIntCallback callback) throws RemoteException {
                // The IIntCallback binder is written last, after the SSID, password and display
                // id; index 59 below uses the same order with an IBoolCallback.
                call(53, out -> {
                    out.writeString(SSID);
                    out.writeString(password);
                    out.writeInt(displayId);
                    out.writeStrongInterface(callback);
                }, null);
            }

            @Override
            public void pbsControlClearAutoConnectWIFI(IBoolCallback callback) throws RemoteException {
                call(54, out -> out.writeStrongInterface(callback), null);
            }

            @Override
            public String pbsGetAutoConnectWiFiConfig(int displayId) throws RemoteException {
                return call(55, out -> out.writeInt(displayId), in -> in.readString());
            }

            @Override
            public void pbsBTDeviceSetPairingConfirmation(BluetoothDevice device, boolean confirm, int diplayId) throws RemoteException {
                call(56, out -> {
                    out.writeTypedObject(device, 0);
                    out.writeInt(confirm ? 1 : 0);
                    out.writeInt(diplayId);
                }, null);
            }

            @Override
            public CpuUsageInfo[] pbsGetCpuUsages() throws RemoteException {
                // The reader builds the CpuUsageInfo array through its CREATOR; elements the
                // service sent as absent come back as null entries.
                return call(57, out -> { }, in -> in.createTypedArray(CpuUsageInfo.CREATOR));
            }

            @Override
            public float[] pbsGetDeviceTemperatures(int type, int displayId) throws RemoteException {
                // type is written before the display id; both are plain ints, so swapping them
                // would not be caught by the parceling.
                return call(58, out -> {
                    out.writeInt(type);
                    out.writeInt(displayId);
                }, in -> in.createFloatArray());
            }

            @Override
            public void pbsControlSetAutoConnectWIFI(String SSID, String password, int displayId, IBoolCallback callback) throws RemoteException {
                call(59, out -> {
                    out.writeString(SSID);
                    out.writeString(password);
                    out.writeInt(displayId);
                    out.writeStrongInterface(callback);
                }, null);
            }

            @Override
            public String pbsGetAutoMiracastConfig(int displayId) throws RemoteException {
                return call(60, out -> out.writeInt(displayId), in -> in.readString());
            }

            @Override
            public void pbsStartScan() throws RemoteException {
                call(61, out -> { }, null);
            }

            @Override
            public void pbsStopScan() throws RemoteException {
                call(62, out -> { }, null);
            }

            @Override
            public void pbsAcquireWakeLock() throws RemoteException {
                call(63, out -> { }, null);
            }

            @Override
            public void pbsReleaseWakeLock() throws RemoteException {
                call(64, out -> { }, null);
            }

            @Override
            public void pbsSetWDModelsCallback(IWDModelsCallback callback) throws RemoteException {
                // Only the callback binder is sent; the Stub passes a null binder through as a
                // null callback.
                call(65, out -> out.writeStrongInterface(callback), null);
            }

            @Override
            public void pbsSetWDJsonCallback(IWDJsonCallback callback) throws RemoteException {
                call(66, out -> out.writeStrongInterface(callback), null);
            }

            @Override
            public void pbsStartRecordAudio(AudioFormat recordFormat, IBytesCallback callback, int displayId) throws RemoteException {
                // The AudioFormat goes as a typed object, then the IBytesCallback binder, then the
                // display id.
                call(67, out -> {
                    out.writeTypedObject(recordFormat, 0);
                    out.writeStrongInterface(callback);
                    out.writeInt(displayId);
                }, null);
            }

            @Override
            public void pbsStopRecordAudio(int displayId) throws RemoteException {
                call(68, out -> out.writeInt(displayId), null);
            }

            @Override
            public int pbsPicoCastGetShowAuthorization(int displayId) throws RemoteException {
                return call(69, out -> out.writeInt(displayId), in -> in.readInt());
            }

            @Override
            public int pbsPicoCastSetShowAuthorization(int isOpen, int displayId) throws RemoteException {
                return call(70, out -> {
                    // isOpen is an int, not a boolean, and is sent as given.
                    out.writeInt(isOpen);
                    out.writeInt(displayId);
                }, in -> in.readInt());
            }

            @Override
            public void pbsControlSetPowerOffwithUSBCable(PBS_SwitchEnum isWith, int displayId) throws RemoteException {
                call(71, out -> {
                    out.writeTypedObject(isWith, 0);
                    out.writeInt(displayId);
                }, null);
            }

            @Override
            public PBS_SwitchEnum pbsControlGetPowerOffWithUSBCable(int displayId) throws RemoteException {
                // The reader rebuilds the switch enum through its CREATOR, or null if the service
                // returned none.
                return call(72, out -> out.writeInt(displayId), in -> in.readTypedObject(PBS_SwitchEnum.CREATOR));
            }

            @Override
            public void pbsRemoveControllerHomeKey(PBS_HomeEventEnum event) throws RemoteException {
                call(73, out -> out.writeTypedObject(event, 0), null);
            }

            @Override
            public void pbsRemoveBondBLEDevice(BluetoothDevice device, int displayId) throws RemoteException {
                call(74, out -> {
                    out.writeTypedObject(device, 0);
                    out.writeInt(displayId);
                }, null);
            }

            @Override
            public String pbsGetCurrentLauncher(int displayId) throws RemoteException {
                return call(75, out -> out.writeInt(displayId), in -> in.readString());
            }

            @Override
            public void pbsPlayerPrepare(String path) throws RemoteException {
                // Each player path call from here to index 80 sends just the path string, which
                // may be null.
                call(76, out -> out.writeString(path), null);
            }

            @Override
            public void pbsPlayerStart(String path) throws RemoteException {
                call(77, out -> out.writeString(path), null);
            }

            @Override
            public void pbsPlayerPause(String path) throws RemoteException {
                call(78, out -> out.writeString(path), null);
            }

            @Override
            public void pbsPlayerContinuePlay(String path) throws RemoteException {
                call(79, out -> out.writeString(path), null);
            }

            @Override
            public void pbsPlayerStopPlayer(String path) throws RemoteException {
                call(80, out -> out.writeString(path), null);
            }

            @Override
            public void pbsPlayerSetSingleVideoLoop(PBS_SwitchEnum isLoop) throws RemoteException {
                call(81, out -> out.writeTypedObject(isLoop, 0), null);
            }

            @Override
            public void pbsPlayerSetMultiVideoLoop(PBS_SwitchEnum isLoop) throws RemoteException {
                call(82, out -> out.writeTypedObject(isLoop, 0), null);
            }

            @Override
            public void pbsPlayerSetMultiVideoList(String listPath, IIntCallback callback) throws RemoteException {
                call(83, out -> {
                    out.writeString(listPath);
                    out.writeStrongInterface(callback);
                }, null);
            }

            @Override
            public void pbsPlayerSetPlayerMode(PBS_VideoPlayMode playerMode) throws RemoteException {
                call(84, out -> out.writeTypedObject(playerMode, 0), null);
            }

            @Override
            public void pbsPlayerSeekVideo(long position) throws RemoteException {
                // writeLong keeps all 64 bits of the position; the Stub's readLong at case 85 must
                // stay paired with it.
                call(85, out -> out.writeLong(position), null);
            }

            @Override
            public void pbsPlayerSetMultiVideoJump(boolean isOpen) throws RemoteException {
                // The jump flag becomes 1 or 0 on the wire.
                call(86, out -> out.writeInt(isOpen ? 1 : 0), null);
            }

            @Override
            public void pbsPlayerDeviceRecenter() throws RemoteException {
                call(87, out -> { }, null);
            }

            @Override
            public void pbsPlayerGetCurProgress(String path, ILongCallback callback) throws RemoteException {
                // The path goes before the ILongCallback binder; index 89 uses the same layout for
                // the duration.
                call(88, out -> {
                    out.writeString(path);
                    out.writeStrongInterface(callback);
                }, null);
            }

            @Override
            public void pbsPlayerGetDuration(String path, ILongCallback callback) throws RemoteException {
                call(89, out -> {
                    out.writeString(path);
                    out.writeStrongInterface(callback);
                }, null);
            }

            @Override
            public void pbsPlayerSetControlUI(PBS_SwitchEnum isShow) throws RemoteException {
                call(90, out -> out.writeTypedObject(isShow, 0), null);
            }

            @Override
            public void pbsPlayerPlayCompleteFinishLauncher(PBS_SwitchEnum finishLauncher) throws RemoteException {
                call(91, out -> out.writeTypedObject(finishLauncher, 0), null);
            }

            @Override
            public void pbsPlayerOpenPlayer(String path) throws RemoteException {
                call(92, out -> out.writeString(path), null);
            }

            @Override
            public void pbsExportMaps(IBoolCallback callback, int displayId) throws RemoteException {
                // The callback comes before the display id, as in pbsImportMaps at index 94.
                call(93, out -> {
                    out.writeStrongInterface(callback);
                    out.writeInt(displayId);
                }, null);
            }

            @Override
            public void pbsImportMaps(IBoolCallback callback, int displayId) throws RemoteException {
                call(94, out -> {
                    out.writeStrongInterface(callback);
                    out.writeInt(displayId);
                }, null);
            }

            @Override
            public boolean pbsSaveLargeSpaceMaps(int displayId) throws RemoteException {
                return call(95, out -> out.writeInt(displayId), in -> in.readInt() != 0);
            }

            @Override
            public void pbsGetSwitchLargeSpaceStatus(IStringCallback callback, int displayId) throws RemoteException {
                // The IStringCallback binder comes first, then the display id.
                call(96, out -> {
                    out.writeStrongInterface(callback);
                    out.writeInt(displayId);
                }, null);
            }

            @Override
            public void pbsPlayerGetCurPlayState(IIntCallback callback) throws RemoteException {
                call(97, out -> out.writeStrongInterface(callback), null);
            }

            @Override
            public int pbsGetSkipInitSettingPage(int displayId) throws RemoteException {
                return call(98, out -> out.writeInt(displayId), in -> in.readInt());
            }

            @Override
            public int pbsSetSkipInitSettingPage(int skipInitSettingPage, int displayId) throws RemoteException {
                // The setting value goes first and the display id second, both as plain ints.
                return call(99, out -> {
                    out.writeInt(skipInitSettingPage);
                    out.writeInt(displayId);
                }, in -> in.readInt());
            }

            @Override
            public int pbsGetVolumeKeyStatus(int displayId) throws RemoteException {
                return call(100, out -> out.writeInt(displayId), in -> in.readInt());
            }

            @Override
            public void pbsDisableVolumeKey() throws RemoteException {
                call(101, out -> { }, null);
            }

            @Override
            public void pbsEnableVolumeKey() throws RemoteException {
                call(102, out -> { }, null);
            }

            @Override
            public void pbsPropertySetScreenOffDelay(PBS_ScreenOffDelayTimeEnum screenOffDelayTimeEnum, IIntCallback callback) throws RemoteException {
                // No display id is sent here, only the enum and the callback binder.
                call(103, out -> {
                    out.writeTypedObject(screenOffDelayTimeEnum, 0);
                    out.writeStrongInterface(callback);
                }, null);
            }

            @Override
            public PBS_ScreenOffDelayTimeEnum pbsPropertyGetScreenOffDelay(int displayId) throws RemoteException {
                return call(104, out -> out.writeInt(displayId), in -> in.readTypedObject(PBS_ScreenOffDelayTimeEnum.CREATOR));
            }

            @Override
            public void pbsPropertySetSleepDelay(PBS_SleepDelayTimeEnum sleepDelayTimeEnum) throws RemoteException {
                // Sends only the enum, with neither a callback nor a display id.
                call(105, out -> out.writeTypedObject(sleepDelayTimeEnum, 0), null);
            }

            @Override
            public PBS_SleepDelayTimeEnum pbsPropertyGetSleepDelay(int displayId) throws RemoteException {
                return call(106, out -> out.writeInt(displayId), in -> in.readTypedObject(PBS_SleepDelayTimeEnum.CREATOR));
            }

            @Override
            public int pbsIsInitSettingComplete(int displayId) throws RemoteException {
                return call(107, out -> out.writeInt(displayId), in -> in.readInt());
            }

            @Override
            public int pbsSetScreenCastAudioOutput(PBS_ScreencastAudioOutputEnum screencastAudioOutput, int displayId) throws RemoteException {
                // The audio output enum and the display id go out; the int reply is returned as
                // the Stub wrote it.
                return call(108, out -> {
                    out.writeTypedObject(screencastAudioOutput, 0);
                    out.writeInt(displayId);
                }, in -> in.readInt());
            }

            @Override
            public PBS_ScreencastAudioOutputEnum pbsGetScreenCastAudioOutput(int displayId) throws RemoteException {
                return call(109, out -> out.writeInt(displayId), in -> in.readTypedObject(PBS_ScreencastAudioOutputEnum.CREATOR));
            }

            @Override
            public int pbsGetEnterKeyStatus(int displayId) throws RemoteException {
                return call(110, out -> out.writeInt(displayId), in -> in.readInt());
            }

            @Override
            public void pbsDisableEnterKey() throws RemoteException {
                call(111, out -> { }, null);
            }

            @Override
            public void pbsEnableEnterKey() throws RemoteException {
                call(112, out -> { }, null);
            }

            @Override
            public void pbsRecord() throws RemoteException {
                call(113, out -> { }, null);
            }

            @Override
            public void pbsCapture() throws RemoteException {
                call(114, out -> { }, null);
            }

            @Override
            public int pbsSetControllerKeyState(PBS_ControllerKeyEnum enumValue, PBS_SwitchEnum switchEnum, int displayId) throws RemoteException {
                // Two typed enums and the display id; the service's int answer is returned
                // unchanged.
                return call(115, out -> {
                    out.writeTypedObject(enumValue, 0);
                    out.writeTypedObject(switchEnum, 0);
                    out.writeInt(displayId);
                }, in -> in.readInt());
            }

            @Override
            public int pbsGetControllerKeyState(PBS_ControllerKeyEnum enumValue, int displayId) throws RemoteException {
                return call(116, out -> {
                    out.writeTypedObject(enumValue, 0);
                    out.writeInt(displayId);
                }, in -> in.readInt());
            }

            @Override
            public void pbsSetControllerPairTime(PBS_ControllerPairTimeEnum enumValue, IIntCallback callback, int displayId) throws RemoteException {
                call(117, out -> {
                    out.writeTypedObject(enumValue, 0);
                    out.writeStrongInterface(callback);
                    out.writeInt(displayId);
                }, null);
            }

            @Override
            public void pbsGetControllerPairTime(IGetControllerPairTimeCallback callback, int displayId) throws RemoteException {
                call(118, out -> {
                    out.writeStrongInterface(callback);
                    out.writeInt(displayId);
                }, null);
            }

            @Override
            public int[] pbsGetControllerBattery(int displayId) throws RemoteException {
                // createIntArray returns null if the service wrote a null battery array.
                return call(119, out -> out.writeInt(displayId), in -> in.createIntArray());
            }

            @Override
            public int pbsGetControllerConnectState(int displayId) throws RemoteException {
                return call(120, out -> out.writeInt(displayId), in -> in.readInt());
            }

            @Override
            public int pbsStartActivity(String packageName, String activityName, String data, String type, String[] category, int[] flags, int displayId) throws RemoteException {
                // Seven writes in parameter order; the arrays are written with their lengths, or
                // as null markers when null.
                return call(121, out -> {
                    out.writeString(packageName);
                    out.writeString(activityName);
                    out.writeString(data);
                    out.writeString(type);
                    out.writeStringArray(category);
                    out.writeIntArray(flags);
                    out.writeInt(displayId);
                }, in -> in.readInt());
            }

            @Override
            public void pbsControlAPPManger(PBS_PackageControlEnum packageControlEnum, String packageName, int displayId, IIntCallback callback) throws RemoteException {
                // The package control enum, package name and display id come before the
                // IIntCallback binder.
                call(122, out -> {
                    out.writeTypedObject(packageControlEnum, 0);
                    out.writeString(packageName);
                    out.writeInt(displayId);
                    out.writeStrongInterface(callback);
                }, null);
            }

            @Override
            public int pbsCustomizeSettingsTabStatus(PBS_CustomizeSettingsTabEnum settingsTabEnum, PBS_SwitchEnum switchEnum, int displayId) throws RemoteException {
                // The same enum, enum, int layout as index 115, but with a tab enum, so only the
                // code keeps the two calls apart.
                return call(123, out -> {
                    out.writeTypedObject(settingsTabEnum, 0);
                    out.writeTypedObject(switchEnum, 0);
                    out.writeInt(displayId);
                }, in -> in.readInt());
            }

            @Override
            public PBS_SwitchEnum pbsGetCustomizeSettingsTabStatus(PBS_CustomizeSettingsTabEnum settingsTabEnum, int displayId) throws RemoteException {
                return call(124, out -> {
                    out.writeTypedObject(settingsTabEnum, 0);
                    out.writeInt(displayId);
                }, in -> in.readTypedObject(PBS_SwitchEnum.CREATOR));
            }

            @Override
            public void pbsSwitchLargeSpaceScene(IBoolCallback callback, boolean seamlessOrVr, int displayId) throws RemoteException {
                // The callback binder is written first, before the boolean and the display id,
                // matching case 125.
                call(125, out -> {
                    out.writeStrongInterface(callback);
                    out.writeInt(seamlessOrVr ? 1 : 0);
                    out.writeInt(displayId);
                }, null);
            }

            @Override
            public void pbsSwitchVolumeToHomeAndEnter(PBS_SwitchEnum isOpen, int displayId) throws RemoteException {
                // The switch enum and the display id go out; the matching getter at index 127
                // sends nothing.
                call(126, out -> {
                    out.writeTypedObject(isOpen, 0);
                    out.writeInt(displayId);
                }, null);
            }

            @Override
            public PBS_SwitchEnum pbsIsVolumeChangeToHomeAndEnter() throws RemoteException {
                // Takes no arguments, yet returns a typed enum that may be null.
                return call(127, out -> { }, in -> in.readTypedObject(PBS_SwitchEnum.CREATOR));
            }

            @Override
            public String pbsSwitchGetUsbConfigurationOption(int flags) throws RemoteException {
                // flags is the only argument, and the USB option comes back as a string.
                return call(128, out -> out.writeInt(flags), in -> in.readString());
            }

            @Override
            public void pbsSwitchSetUsbConfigurationOption(PBS_USBConfigModeEnum configMode, int flags) throws RemoteException {
                call(129, out -> {
                    out.writeTypedObject(configMode, 0);
                    out.writeInt(flags);
                }, null);
            }

            @Override
            public void pbsSwitchSystemFunction(PBS_SystemFunctionSwitchEnum systemFunction, PBS_SwitchEnum switchEnum, int flags) throws RemoteException {
                // Two typed enums, then flags; index 131 below replaces the second enum with a
                // callback binder.
                call(130, out -> {
                    out.writeTypedObject(systemFunction, 0);
                    out.writeTypedObject(switchEnum, 0);
                    out.writeInt(flags);
                }, null);
            }

            @Override
            public void pbsGetSwitchSystemFunctionStatus(PBS_SystemFunctionSwitchEnum systemFunction, IIntCallback callBack, int flags) throws RemoteException {
                // The IIntCallback binder sits between the enum and flags, matching the reads at
                // case 131.
                call(131, out -> {
                    out.writeTypedObject(systemFunction, 0);
                    out.writeStrongInterface(callBack);
                    out.writeInt(flags);
                }, null);
            }
        }
    }
}
