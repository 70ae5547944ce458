/*
 * Declares, beyond what IToBService already requires, the device-control operations a service
 * proxy offers: system keys and settings, broadcasts and services, controllers and tracking,
 * virtual displays, timed power-on and shutdown, Wi-Fi, global dialogs, casting and recording,
 * large-space boundaries and system updates. Many operations answer through their return value.
 * The void ones that take a Consumer or a callback interface can deliver their outcome only
 * through that argument. Just pbsRequestSystemPermissionAsync and pbsGetServiceVersionLocked
 * declare RemoteException, so only callers of those two must handle it as a checked exception.
 */
package com.prilevik.tobservice.interfaces;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiConfiguration;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.InputEvent;
import android.view.Surface;

import com.prilevik.tobservice.enums.PBS_SleepDelayTimeEnum;
import com.prilevik.tobservice.model.LargeSpaceBoundsInfo;
import com.prilevik.tobservice.model.LargeSpaceQuickModeInfo;
import com.prilevik.tobservice.model.MarkerInfo;
import com.prilevik.tobservice.model.MarkerInfoF;
import com.prilevik.tobservice.model.OffLineSystemUpdateConfig;
import com.prilevik.tobservice.model.PicoCastMediaFormat;
import com.prilevik.tobservice.model.Point3D;
import com.prilevik.tobservice.model.ServiceVersion;
import com.prilevik.tobservice.model.SystemPermission;

import java.net.InetAddress;
import java.util.function.Consumer;

/**
 * An implementation must supply these methods plus every method of IToBService, and a reference of
 * this type can call both sets.
 */
public interface IToBServiceProxy extends IToBService {
    int setSystemKeyUsability(int keycode, int usability);

    int getViewVisual();

    int setViewVisual(int type);

    int openIPDDetectionPage();

    int sendBroadcast(Intent intent);

    int sendOrderedBroadcast(Intent intent, String permission);

    ComponentName startService(Intent intent);

    ComponentName startForegroundService(Intent intent);

    int keepAliveBackground(int pid, int keepAlive, int rebootDelay);

    /**
     * Deprecated; setMarkerInfoCallbackF below registers the same kind of consumer, but over
     * MarkerInfoF arrays instead of MarkerInfo arrays.
     */
    @Deprecated
    int setMarkerInfoCallback(Consumer<MarkerInfo[]> consumer);

    int setMarkerInfoCallbackF(Consumer<MarkerInfoF[]> consumer);

    int getControllerPreferHand();

    int setControllerPreferHand(boolean option);

    int setControllerVibrateAmplitude(int amplitude);

    int getControllerVibrateAmplitude();

    int setTrackFrequency(int frequency);

    int getTrackFrequency();

    /**
     * Only creation takes the app token, name and Surface and returns an int; releasing, resizing,
     * swapping the Surface and startApp all pick a display by an int displayId instead.
     */
    int createVirtualDisplay(IBinder appToken, String name, Surface surface, int x, int y, int dpi, int flags);

    int releaseVirtualDisplay(int displayId);

    int resizeVirtualDisplay(int displayId, int width, int height, int dpi);

    int setVirtualDisplaySurface(int displayId, Surface surface);

    int injectEvent(int device, InputEvent inputEvent);

    String pbsGetTimingStartupStatusTwo(int ftime);

    /**
     * Overloaded: this form takes a full calendar date and time, the next one takes hour, second
     * and delay without a date, and closeTimingStartup takes nothing.
     */
    int openTimingStartup(int year, int month, int day, int hour, int minute);

    int openTimingStartup(int hour, int second, int delay);

    int closeTimingStartup();

    String pbsGetTimingShutDownStatusTwo(int ftime);

    /**
     * The shutdown group has the same two overloads and the same no-argument close as the startup
     * group above.
     */
    int openTimingShutdown(int year, int month, int day, int hour, int minute);

    int openTimingShutdown(int hour, int second, int delay);

    int closeTimingShutdown();


    /**
     * Wi-Fi连接、Wi-Fi配置(含视频投屏设备)
     */

    void setWifiP2PDeviceName(String name, Consumer<Integer> callback, int physicalDisplayId);

    /**
     * Keyed by physicalDisplayId like the setter above, which returns nothing and reports only
     * through its Consumer.
     */
    String getWifiP2PDeviceName(int physicalDisplayId);

    void connectWifi(WifiConfiguration config, Consumer<Integer> callback);

    /**
     * The gateway is a String while the address and DNS servers are InetAddress values, and the
     * result is a WifiConfiguration rather than a code.
     */
    WifiConfiguration setStaticIpConfiguration(WifiConfiguration config, InetAddress ipAddress, String gateway, InetAddress dnsServer, InetAddress[] allDnsServers);

    int allowWifiAutoJoin(WifiConfiguration configuration, int networkId, boolean allowAutoJoin);

    /**
     * 获取当前顶层Activity
     * @return 顶层Activity组件信息
     */
    ComponentName getFocusedApp();

    ActivityManager.RunningAppProcessInfo[] getRunningAppProcesses();

    void hideGlobalTipsDialog();

    /**
     * Each showGlobal...Dialog has a no-argument hideGlobal...Dialog partner; the big status and
     * message variants add an info string, and duration is a long in all four.
     */
    int showGlobalTipsDialog(Bitmap icon, String message, long duration, int position, int widthRatio);

    void hideGlobalSmallStatusDialog();

    int showGlobalSmallStatusDialog(Bitmap icon, String message, long duration, int position, int widthRatio);

    void hideGlobalBigStatusDialog();

    int showGlobalBigStatusDialog(Bitmap icon, String message, String info, long duration, int position, int widthRatio);

    void hideGlobalMessageDialog();

    int showGlobalMessageDialog(Bitmap icon, String message, String info, long duration, int position, int widthRatio);

    void hideGlobalDialogByType(String type);

    /**
     * The by-type variant picks the dialog with a String type, the same key hideGlobalDialogByType
     * takes, and it is the only one with a btnFocus argument.
     */
    int showGlobalDialogByType(String type, Bitmap icon, String message, String info, long duration, int position, int btnFocus, int widthRatio);

    ComponentName getDeviceOwner();

    int setDeviceOwner(ComponentName deviceAdminReceiver);

    int setSystemAutoSleepTime(PBS_SleepDelayTimeEnum sleepDelayTimeEnum);

    int setHMDVolumeKeyFunc(int func);

    int getHMDVolumeKeyFunc();

    int startApp(int displayId, Intent intent);

    int setScreenCastMode(int type);

    int getScreenCastMode();

    int fileCopy(String fromPath, String toPath, IFileCopyCallback fileCopyCallback);

    void pbsSetIPD(float ipd, Consumer<Integer> callback);

    int setSystemTime(int hour, int minute, int sec);

    int setSystemDate(int year, int month, int day);

    /**
     * Reports through IIntCallback instead of a return value; force is an int, not a boolean.
     */
    void importMapByPath(String toBMapFilePath, IIntCallback importFeedback, int force);

    int setFloorHeight(float max);

    float getFloorHeight();

    void closeLargeSpaceQuickMode();

    /**
     * The quick-mode setters and openLargeSpaceQuickMode return nothing and answer through their
     * Consumer<Integer>; closeLargeSpaceQuickMode takes no callback at all.
     */
    void setOriginOfLargeSpaceQuickMode(int tof, boolean needTurn, float guardWallHeight, int guardWallColor, Consumer<Integer> callback);

    void setBoundaryOfLargeSpaceQuickMode(int width, int depth, Consumer<Integer> callback);

    void openLargeSpaceQuickMode(int boundaryType, int guardWallType, int calibMode, boolean display, float guardWallHeight, int guardWallColor, Consumer<Integer> callback);

    /**
     * Two views of the bounds: bare Point3D values here, LargeSpaceBoundsInfo entries in the next
     * method.
     */
    Point3D[] getLargeSpaceBoundsInfo();

    LargeSpaceBoundsInfo[] getLargeSpaceBoundsInfoWithType();

    LargeSpaceQuickModeInfo getLargeSpaceQuickModeInfo();

    int startSetSecureBorder();

    int setSingleEyeSource(boolean useLeft);

    int getSingleEyeSource();

    int getEyeTrackRate();

    int setEyeTrackRate(int times);

    String getBrowserHomePage();

    int setBrowserHomePage(String url);

    int setPowerManageMode(int mode);

    int getPowerManageMode();

    void scanQRCode(Consumer<String> callback);

    int setScreenRecordShotRatio(int ratio);

    int getScreenRecordShotRatio();

    int setScreenRecordFrameRate(int frameRate);

    int getScreenRecordFrameRate();

    int setSpeedSensitivity(int speedSensitivity);

    int getSpeedSensitivity();

    int setDistanceSensitivity(int distanceSensitivity);

    int getDistanceSensitivity();

    int setScreenResolution(int width, int height);

    /**
     * The setter takes width and height as separate ints, but the getter hands them back together
     * in one int array.
     */
    int[] getScreenResolution();

    int setVirtualEnvironment(String environment);

    String getVirtualEnvironment();

    int gotoEnvironmentTextureCheck();

    int gotoSeeThroughFloorSetting(int displayId);

    int setLauncher(String packageName);

    /**
     * The answer arrives through IIntCallback rather than a boolean return, and opt is passed
     * along with the map name.
     */
    void isMapInEffect(String mapName, IIntCallback callback, int opt);

    int setAcceptCastMode(int mode);

    int getAcceptCastMode();

    int setTimeZone(String timezone);

    void appCopyrightVerify(String appId, Consumer<Integer> callback);

    float getMRCollisionAlertSensitivity();

    int setMRCollisionAlertSensitivity(float value);

    float getMotionTrackerPredictionCoefficient();

    int setMotionTrackerPredictionCoefficient(float value);

    /**
     * Returns a String, whereas setMotionTrackerPredictionCoefficient next to it returns int.
     */
    String setMotionTrackerAutoStart(int autoStart);

    int setScreenBrightness(int brightness, int timeout);

    /**
     * Returns nothing, so the outcome reaches only the Consumer.
     */
    void pbsSwitchSystemFunction(int systemFunction, int switchEnum, Consumer<Integer> callback, int ext);

    /**
     * Declares RemoteException, so callers must catch or rethrow it.
     */
    void pbsRequestSystemPermissionAsync(SystemPermission systemPermission, boolean open, Consumer<Integer> consumer) throws RemoteException;

    int clearEyeTrackData();

    int clearIPDCatch(int displayId);

    int clearIpdData();

    int clearRoomMark();

    int startLeftControllerPair();

    int startRightControllerPair();

    int stopControllerPair();

    int setPicoCastMediaFormat(PicoCastMediaFormat picoCastMediaFormat, int displayId);

    int recenter();

    int startMotionTrackerApp(int failMode, int avatarMode);

    int startRoomMark();

    int makeLeftControllerUnPair();

    int makeRightControllerUnPair();

    int onlineSystemUpdate(ISystemUpdateCallback iSystemUpdateCallback);

    /**
     * Both update paths report through an ISystemUpdateCallback; the offline one also needs an
     * OffLineSystemUpdateConfig.
     */
    int offlineSystemUpdate(OffLineSystemUpdateConfig offLineSystemUpdateConfig, ISystemUpdateCallback iSystemUpdateCallback);

    ServiceVersion pbsGetServiceVersionLocked() throws RemoteException;
}
