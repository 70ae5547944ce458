/*
 * Keeps every setting in fields of this one object, so whatever one call sets is what later calls
 * read back. Liveness follows the alive flag of the service binder, not Android: a local
 * android.os.Binder would always answer pings as alive, ignore linkToDeath and never report death,
 * so the anonymous binder hands those calls on to the service binder.
 */
package com.prilevik.tobservice.service;

import android.app.ActivityManager;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioFormat;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.CpuUsageInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.Surface;

import com.google.gson.Gson;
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
import com.prilevik.tobservice.interfaces.IWDJsonCallback;
import com.prilevik.tobservice.interfaces.IWDModelsCallback;
import com.prilevik.tobservice.message.BundleUtils;
import com.prilevik.tobservice.message.MessageConstant;
import com.prilevik.tobservice.model.Date;
import com.prilevik.tobservice.model.IPDModel;
import com.prilevik.tobservice.model.LargeSpaceBoundsInfo;
import com.prilevik.tobservice.model.MarkerInfo;
import com.prilevik.tobservice.model.OffLineSystemUpdateConfig;
import com.prilevik.tobservice.model.PicoCastMediaFormat;
import com.prilevik.tobservice.model.Point3D;
import com.prilevik.tobservice.model.ServiceVersion;
import com.prilevik.tobservice.model.Time;
import com.prilevik.tobservice.model.TimingOnOffTimeModel;
import com.prilevik.tobservice.model.TimingOnOffTimeModelTwo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

/**
 * STAND-IN for the headset's system service (host component
 * com.prilevik.tobservice/com.prilevik.tobservice.service.ToBService), which lives on the device and
 * can't be had here. Its binder implements IToBService and does the plain work of each call on
 * this object's own state (screen, keys, settings, Wi-Fi list, casting, player, maps, displays,
 * dialogs), answering with the keys and types that ToBServiceProxyImpl reads and calling back the
 * callbacks it is handed, at once on the calling thread. The licence-like checks it is asked for
 * (app copyright, system permissions) are refused. kill() plays the service process dying: the
 * binder stops answering pings and its death recipients are told.
 */
public class ToBService extends Service {

    /** The code this service answers for work done; 1 is a failure, as the client reads it. */
    private static final int OK = 0;
    private static final int FAIL = 1;

    private final ServiceBinder binder = new ServiceBinder();

    // power and screen
    private boolean screenOn = true;
    private boolean screenFrozen;
    private boolean wakeLock;
    private String lastDeviceAction;
    private PBS_ScreenOffDelayTimeEnum screenOffDelay = PBS_ScreenOffDelayTimeEnum.SIXTY;
    private PBS_SleepDelayTimeEnum sleepDelay = PBS_SleepDelayTimeEnum.THREE_HUNDRED;
    private final Map<PBS_PowerOnOffLogoEnum, String> logos = new HashMap<>();
    private PBS_SwitchEnum powerOffWithUsb = PBS_SwitchEnum.S_OFF;
    private String timingShutdown;
    private String timingStartup;
    private int screenBrightness = -1;
    // keys
    private final Map<PBS_HomeEventEnum, String> homeKeys = new HashMap<>();
    private String powerKeyStatus = "0,0";
    private boolean backKey = true;
    private boolean enterKey = true;
    private boolean volumeKey = true;
    private PBS_SwitchEnum volumeToHomeAndEnter = PBS_SwitchEnum.S_OFF;
    private final Map<PBS_ControllerKeyEnum, PBS_SwitchEnum> controllerKeys = new HashMap<>();
    private final Map<Integer, Integer> keyUsability = new HashMap<>();
    private int hmdVolumeKeyFunc;
    // controllers
    private PBS_ControllerPairTimeEnum pairTime = PBS_ControllerPairTimeEnum.SHORT;
    private boolean leftPaired;
    private boolean rightPaired;
    private boolean pairing;
    // apps
    private String launcher;
    private final Set<String> keptAlive = new HashSet<>();
    private final Set<String> installed = new HashSet<>();
    private final Set<String> hiddenInLibrary = new HashSet<>();
    private final Map<Integer, int[]> keptAliveBackground = new HashMap<>();
    private ComponentName focusedApp;
    private ComponentName deviceOwner;
    // settings
    private String countryCode = "US";
    private String language = "en";
    private int skipInitSettingPage;
    private final Map<PBS_CustomizeSettingsTabEnum, PBS_SwitchEnum> hiddenTabs = new HashMap<>();
    private final Map<Integer, Integer> systemFunctions = new HashMap<>();
    private PBS_USBConfigModeEnum usbConfig = PBS_USBConfigModeEnum.MTP;
    private final Map<String, String> commonSettings = new HashMap<>();
    private String timezone = TimeZone.getDefault().getID();
    private Date date;
    private Time time;
    private String browserHomePage;
    private String virtualEnvironment;
    // Wi-Fi and Bluetooth
    private final Map<String, String> wifi = new LinkedHashMap<>();
    private String connectedWifi;
    private String autoConnectWifi;
    private final Map<Integer, Boolean> autoJoin = new HashMap<>();
    private final Map<String, Serializable> staticIp = new HashMap<>();
    private final Set<String> bonded = new HashSet<>();
    private String p2pDeviceName = "Headset";
    // casting and recording
    private final List<PBS_WifiDisplayModel> displays = new ArrayList<>();
    private boolean scanning;
    private boolean miracast;
    private IWDModelsCallback modelsCallback;
    private IWDJsonCallback jsonCallback;
    private final Map<PBS_PICOCastOptionOrStatusEnum, PBS_PICOCastOptionValueEnum> castOptions = new HashMap<>();
    private boolean castInitialised;
    private int castShowAuthorization;
    private int castBitrate = -1;
    private PBS_ScreencastAudioOutputEnum castAudio = PBS_ScreencastAudioOutputEnum.AUDIO_SINK;
    private final Set<Integer> recordingScreens = new HashSet<>();
    private final Set<Integer> recordingAudio = new HashSet<>();
    private int records;
    private int captures;
    // player
    private String playerPath;
    private String playerState = "stopped";
    private long playerPosition;
    private String playerList;
    private PBS_VideoPlayMode playerMode = PBS_VideoPlayMode.SINGLE;
    private final Map<String, Object> playerOptions = new HashMap<>();
    // tracking and large space
    private float ipd = 63.5f;
    private int recenters;
    private float floorHeight;
    private float predictionCoefficient;
    private int motionTrackerAutoStart;
    private final int[] motionTrackerModes = new int[2];
    private boolean quickMode;
    private int boundaryLength;
    private int boundaryWidth;
    private int originType;
    private String importedMap;
    private boolean seamless;
    private final List<MarkerInfo> markers = new ArrayList<>();
    private IBundleCallback markerCallback;
    // virtual displays and dialogs
    private final Map<Integer, Bundle> virtualDisplays = new HashMap<>();
    private int nextDisplayId = 1;
    private final Map<String, Bundle> dialogs = new HashMap<>();

    /**
     * What a client in another process holds: a binder with no local interface, so that each call
     * is marshalled through Parcel by IToBService's Proxy and unmarshalled by its Stub, as across
     * processes on the device.
     */
    private final IBinder remote = new android.os.Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return binder.transact(code, data, reply, flags);
        }

        // Android's Binder does nothing with a recipient linked to an object in its own process;
        // here the recipient is kept by the service binder so that kill() can reach it.
        @Override
        public void linkToDeath(DeathRecipient recipient, int flags) {
            binder.linkToDeath(recipient, flags);
        }

        @Override
        public boolean unlinkToDeath(DeathRecipient recipient, int flags) {
            return binder.unlinkToDeath(recipient, flags);
        }

        @Override
        public boolean isBinderAlive() {
            return binder.isBinderAlive();
        }

        @Override
        public boolean pingBinder() {
            return binder.pingBinder();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return remote;
    }

    /** Plays the service's process dying: pings fail from now on and each death recipient is told. */
    public void kill() {
        // Android never calls binderDied for a binder living in the caller's own process; here
        // only this method does, and the list is copied first so that a recipient may unlink
        // itself while it is told.
        binder.alive = false;
        for (IBinder.DeathRecipient recipient : new ArrayList<>(binder.recipients)) {
            recipient.binderDied();
        }
    }

    private static int code(boolean done) {
        return done ? OK : FAIL;
    }

    private static <E extends Enum<E>> E byIndex(E[] values, int index, java.util.function.ToIntFunction<E> indexOf) {
        for (E value : values) {
            if (indexOf.applyAsInt(value) == index) return value;
        }
        return null;
    }

    private void notifyDisplays() throws RemoteException {
        if (modelsCallback != null) modelsCallback.callback(new ArrayList<>(displays));
        if (jsonCallback != null) jsonCallback.callback(new Gson().toJson(displays));
    }

    private void pushMarkers() throws RemoteException {
        if (markerCallback == null) return;
        Bundle bundle = new Bundle();
        bundle.putParcelableArray(MessageConstant.SetMarkerCallbackKey.KEY_BUNDLE_MARKER_INFO, markers.toArray(new MarkerInfo[0]));
        markerCallback.callBack(bundle);
    }

    /** The boundary of the quick mode as its four corners on the floor, centred on the origin. */
    private Point3D[] boundary() {
        if (!quickMode) return new Point3D[0];
        float x = boundaryLength / 2f, z = boundaryWidth / 2f;
        return new Point3D[]{new Point3D(-x, 0, -z), new Point3D(x, 0, -z), new Point3D(x, 0, z), new Point3D(-x, 0, z)};
    }

    private static byte[] gzipSerialized(Object value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(bytes))) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static String timingStatus(Bundle in, Class<?>... models) {
        for (Class<?> model : models) {
            Object found = BundleUtils.findIn(in, model);
            if (found != null) return new Gson().toJson(found);
        }
        return null;
    }

    /** The stand-in's work for one action of the generic message channel. */
    private Bundle message(String action, Bundle in) throws RemoteException {
        in.setClassLoader(getClassLoader());
        Bundle out = BundleUtils.asResponse(new Bundle());
        out.putString(MessageConstant.METHOD, action);
        int code = OK;
        switch (action) {
            case "common_setting":
                code = commonSetting(in.getString("setting_switch_key", ""), in);
                break;
            case "common_setting_get": {
                String key = in.getString("setting_switch_key", "");
                if (key.equals("122")) {
                    out.putIntArray(MessageConstant.RESULT_CODE_TAG, new int[]{
                            Integer.parseInt(commonSettings.getOrDefault("width", "0")),
                            Integer.parseInt(commonSettings.getOrDefault("height", "0"))});
                } else if (key.equals("137")) {
                    out.putFloat(MessageConstant.RESULT_CODE_TAG, Float.parseFloat(commonSettings.getOrDefault(key, "0")));
                } else {
                    out.putInt(MessageConstant.RESULT_CODE_TAG, Integer.parseInt(commonSettings.getOrDefault(key, "0")));
                }
                return out;
            }
            case "set_system_auto_sleep_time": {
                PBS_SleepDelayTimeEnum delay = byIndex(PBS_SleepDelayTimeEnum.values(), in.getInt("delay_time"), PBS_SleepDelayTimeEnum::getIndex);
                if (delay != null) sleepDelay = delay;
                code = code(delay != null);
                break;
            }
            case "OPEN_TIMING_SHUTDOWN":
            case "OPEN_TIMING_SHUTDOWN_TWO": {
                String status = timingStatus(in, TimingOnOffTimeModel.class, TimingOnOffTimeModelTwo.class);
                if (status != null) timingShutdown = status;
                code = code(status != null);
                break;
            }
            case "CLOSE_TIMING_SHUTDOWN":
                timingShutdown = null;
                break;
            case "GET_TIMING_SHUTDOWN_STATUS":
                out.putString(MessageConstant.RESULT_CODE_TAG, timingShutdown);
                return out;
            case "open_timing_startup":
            case "open_timing_startup_two": {
                String status = timingStatus(in, TimingOnOffTimeModel.class, TimingOnOffTimeModelTwo.class);
                if (status != null) timingStartup = status;
                code = code(status != null);
                break;
            }
            case "close_timing_startup":
                timingStartup = null;
                break;
            case "get_timing_startup_status":
                out.putString(MessageConstant.RESULT_CODE_TAG, timingStartup);
                return out;
            case "set_screen_brightness": {
                int brightness = in.getInt("screen_brightness", -1);
                code = code(brightness >= 0 && brightness <= 255);
                if (code == OK) screenBrightness = brightness;
                break;
            }
            case "method://get_service_version":
                out.putAll(BundleUtils.zipJson(new ServiceVersion("1", "1.0-stand-in", "", "").asJson()));
                break;
            case "set_system_key_usability":
                keyUsability.put(in.getInt("key_code"), in.getInt("usability"));
                break;
            case "SET_HMD_VOLUME_KEY_FUNC":
                hmdVolumeKeyFunc = in.getInt(MessageConstant.VALUE_TAG);
                break;
            case "GET_HMD_VOLUME_KEY_FUNC":
                code = hmdVolumeKeyFunc;
                break;
            case "set_launcher":
                launcher = in.getString("package_name");
                break;
            case "send_broadcast":
                sendBroadcast(in.getParcelable("intent", Intent.class));
                break;
            case "send_ordered_broadcast":
                sendOrderedBroadcast(in.getParcelable("intent", Intent.class), in.getString("receiver_permission"));
                break;
            case "start_service":
                out.putParcelable("component_name", startService(in.getParcelable("intent", Intent.class)));
                break;
            case "start_foreground_service":
                out.putParcelable("component_name", startForegroundService(in.getParcelable("intent", Intent.class)));
                break;
            case "keep_alive_background":
                keptAliveBackground.put(in.getInt("pid"), new int[]{in.getInt("flags"), in.getInt("level")});
                break;
            case "get_focused_app":
                out.putParcelable("result", focusedApp);
                break;
            case "get_running_processes": {
                List<ActivityManager.RunningAppProcessInfo> processes = getSystemService(ActivityManager.class).getRunningAppProcesses();
                out.putParcelableArray("result", processes.toArray(new Parcelable[0]));
                break;
            }
            case "get_device_owner":
                out.putParcelable("component_name", deviceOwner);
                break;
            case "set_device_owner": {
                ComponentName owner = in.getParcelable("component_name", ComponentName.class);
                if (owner != null) deviceOwner = owner;
                code = code(owner != null);
                break;
            }
            case "APP_COPYRIGHT_VERIFY":
                // A copyright (licence) check: refused, nothing passes it here.
                code = FAIL;
                break;
            case "method://request_system_permission":
                // Granting system permissions is refused, answered under "value" as the client reads it.
                out.putInt(MessageConstant.VALUE_TAG, FAIL);
                return out;
            case "SET_TIMEZONE":
                code = code(Arrays.asList(TimeZone.getAvailableIDs()).contains(in.getString("timezone_id")));
                if (code == OK) timezone = in.getString("timezone_id");
                break;
            case "SET_SYSTEM_DATE": {
                Date found = BundleUtils.findIn(in, Date.class);
                if (found != null) date = found;
                code = code(found != null);
                break;
            }
            case "SET_SYSTEM_TIME": {
                Time found = BundleUtils.findIn(in, Time.class);
                if (found != null) time = found;
                code = code(found != null);
                break;
            }
            case "set_browser_homepage":
                browserHomePage = in.getString("browser_homepage");
                break;
            case "get_browser_homepage":
                out.putString("browser_homepage", browserHomePage);
                break;
            case "SET_VIRTUAL_ENV":
                code = code(new File(in.getString("virtual_env_path", "")).exists());
                if (code == OK) virtualEnvironment = in.getString("virtual_env_path");
                break;
            case "GET_VIRTUAL_ENV":
                out.putString("virtual_env_path", virtualEnvironment);
                break;
            case "connect_wifi_by_wificonfiguration": {
                WifiConfiguration config = in.getParcelable("WIFI_CONFIGURATION", WifiConfiguration.class);
                String ssid = config == null ? null : config.SSID;
                boolean known = ssid != null && (wifi.containsKey(ssid) || config.preSharedKey != null);
                if (known) connectedWifi = ssid;
                IIntCallback callback = IIntCallback.Stub.asInterface(in.getBinder("callback"));
                if (callback != null) callback.callback(code(known));
                code = code(known);
                break;
            }
            case "allow_wifi_auto_join":
                autoJoin.put(in.getInt("network_id"), in.getBoolean("allow_auto_join"));
                break;
            case "set_wifi_static_ip_by_wificonfiguration":
                staticIp.put("static_ip", in.getSerializable("static_ip"));
                staticIp.put("subnet_mask", in.getString("subnet_mask"));
                staticIp.put("gate_way", in.getSerializable("gate_way"));
                staticIp.put("dns", in.getSerializable("dns"));
                out.putParcelable("wifi_configuration", in.getParcelable("wifi_configuration", WifiConfiguration.class));
                break;
            case "get_wifi_p2p_device_name":
                out.putString("device_name", p2pDeviceName);
                break;
            case "set_wifi_p2p_device_name":
                code = code(!in.getString("device_name", "").isEmpty());
                if (code == OK) p2pDeviceName = in.getString("device_name");
                break;
            case "method://pico_cast_set_media_format": {
                PicoCastMediaFormat format = in.getParcelable("media_format", PicoCastMediaFormat.class);
                if (format != null) castBitrate = format.bitrate;
                code = code(format != null);
                break;
            }
            case "recenter":
                recenters++;
                break;
            case "start_check_ipd":
            case "method://goto_see_through_floor_setting":
            case "method://goto_environment_texture_check":
                focusedApp = new ComponentName(getPackageName(), action);
                break;
            case "method://set_ipd": {
                IPDModel model = BundleUtils.findIn(in, IPDModel.class);
                if (model != null) ipd = model.ipd;
                code = code(model != null);
                break;
            }
            case "method://clear_ipd_catch":
                ipd = 63.5f;
                break;
            case "set_floor_height":
                floorHeight = in.getFloat("floot_height");
                break;
            case "get_floor_height":
                out.putFloat("floot_height", floorHeight);
                break;
            case "set_motion_tracker_prediction_coefficient":
                predictionCoefficient = in.getFloat("prediction_coefficient");
                break;
            case "get_motion_tracker_prediction_coefficient":
                out.putFloat("prediction_coefficient", predictionCoefficient);
                break;
            case "set_motion_tracker_auto_start":
                motionTrackerAutoStart = in.getInt(MessageConstant.VALUE_TAG);
                out.putString(MessageConstant.RESULT_CODE_TAG, String.valueOf(OK));
                return out;
            case "start_motion_tracker_app":
                motionTrackerModes[0] = in.getInt("fail_mode");
                motionTrackerModes[1] = in.getInt("avatar_mode");
                break;
            case "open_large_space_quick_mode":
                quickMode = true;
                // fall through: the opening call carries the boundary and the origin too
            case "large_space_set_boundary":
                if (quickMode && in.containsKey("boundary_length")) {
                    boundaryLength = in.getInt("boundary_length");
                    boundaryWidth = in.getInt("boundary_width");
                }
                // fall through
            case "large_space_set_origin":
                if (quickMode && in.containsKey("origin_type")) originType = in.getInt("origin_type");
                code = code(quickMode);
                break;
            case "close_large_space_quick_mode":
                quickMode = false;
                break;
            case "get_large_space_quick_mode_status":
                out.putBoolean("status", quickMode);
                out.putInt("boundary_length", boundaryLength);
                out.putInt("boundary_width", boundaryWidth);
                out.putInt("origin_type", originType);
                break;
            case "get_large_space_bounds_info":
                out.putByteArray(MessageConstant.VALUE_TAG, gzipSerialized(boundary()));
                break;
            case "get_large_space_bounds_info_with_type": {
                List<LargeSpaceBoundsInfo> infos = new ArrayList<>();
                if (quickMode) {
                    LargeSpaceBoundsInfo info = new LargeSpaceBoundsInfo();
                    info.setType(LargeSpaceBoundsInfo.TYPE_IN_SITU_SAFETY_ZONE);
                    for (Point3D point : boundary()) info.addPoint3D(point);
                    infos.add(info);
                }
                out.putByteArray(MessageConstant.VALUE_TAG, gzipSerialized(infos.toArray(new LargeSpaceBoundsInfo[0])));
                break;
            }
            case "method://import_map": {
                String path = in.getString("map_path");
                boolean exists = path != null && new File(path).isFile();
                if (exists) importedMap = path;
                code = code(exists);
                break;
            }
            case "method://map_is_effect":
                code = code(importedMap != null && importedMap.equals(in.getString("map_path")));
                break;
            case "method://set_marker_info_callback":
                markerCallback = IBundleCallback.Stub.asInterface(in.getBinder("markerInfoBundleCallback"));
                pushMarkers();
                break;
            case "MULTI_DISPLAY_CREATE_DISPLAY": {
                int id = nextDisplayId++;
                virtualDisplays.put(id, new Bundle(in));
                out.putInt(MessageConstant.RESULT_CODE_TAG, id);
                return out;
            }
            case "MULTI_DISPLAY_RELEASE_DISPLAY":
                code = code(virtualDisplays.remove(in.getInt("displayId")) != null);
                break;
            case "MULTI_DISPLAY_RESIZE_DISPLAY":
            case "MULTI_DISPLAY_SET_SURFACE": {
                Bundle display = virtualDisplays.get(in.getInt("displayId"));
                if (display != null) display.putAll(in);
                code = code(display != null);
                break;
            }
            case "MULTI_DISPLAY_INJECT_EVENT":
                code = code(virtualDisplays.containsKey(in.getInt("displayId")) && in.containsKey("inputEvent"));
                break;
            case "MULTI_DISPLAY_START_APP": {
                Intent intent = in.getParcelable("intent", Intent.class);
                boolean started = virtualDisplays.containsKey(in.getInt("displayId")) && intent != null && intent.getComponent() != null;
                if (started) focusedApp = intent.getComponent();
                code = code(started);
                break;
            }
            case "show_global_tips_dialog":
            case "show_global_message_dialog":
            case "show_global_small_status_dialog":
            case "show_global_big_status_dialog":
                dialogs.put(action.substring("show_global_".length()), new Bundle(in));
                break;
            case "show_global_dialog_by_type":
                dialogs.put(in.getString("dialog_type"), new Bundle(in));
                break;
            case "hide_global_tips_dialog":
            case "hide_global_message_dialog":
            case "hide_global_small_status_dialog":
            case "hide_global_big_status_dialog":
                code = code(dialogs.remove(action.substring("hide_global_".length())) != null);
                break;
            case "hide_global_dialog_by_type":
                code = code(dialogs.remove(in.getString("dialog_type")) != null);
                break;
            case "SCAN_QRCODE":
                // No camera here: the scan ends with no code read.
                code = FAIL;
                break;
            case "method://copy_file": {
                IFileCopyCallback callback = IFileCopyCallback.Stub.asInterface(in.getBinder("callback"));
                int copied = FAIL;
                try {
                    Files.copy(Paths.get(in.getString("src_path")), Paths.get(in.getString("dst_path")), StandardCopyOption.REPLACE_EXISTING);
                    copied = OK;
                } catch (IOException | RuntimeException e) {
                    copied = FAIL;
                }
                if (callback != null) callback.onCopyFinish(copied);
                break;
            }
            case "online_system_update": {
                // No update server is reachable from the stand-in: no update is found.
                ISystemUpdateCallback callback = ISystemUpdateCallback.Stub.asInterface(in.getBinder("system_update_callback"));
                if (callback != null) callback.onUpdateResult(FAIL);
                code = FAIL;
                break;
            }
            case "offline_system_update": {
                OffLineSystemUpdateConfig config = BundleUtils.findIn(in, OffLineSystemUpdateConfig.class);
                boolean found = config != null && config.otaFilePath != null && new File(config.otaFilePath).isFile();
                ISystemUpdateCallback callback = ISystemUpdateCallback.Stub.asInterface(in.getBinder("system_update_callback"));
                if (callback != null) callback.onUpdateResult(code(found));
                code = code(found);
                break;
            }
            case "switch_system_function": {
                systemFunctions.put(in.getInt("system_function"), in.getInt("switch"));
                IIntCallback callback = IIntCallback.Stub.asInterface(in.getBinder("callback"));
                if (callback != null) callback.callback(OK);
                break;
            }
            default:
                return MessageConstant.unSupportedBundle(action);
        }
        out.putInt(MessageConstant.RESULT_CODE_TAG, code);
        return out;
    }

    /** common_setting: a key with a status is stored; a key alone is an action. */
    private int commonSetting(String key, Bundle in) throws RemoteException {
        switch (key) {
            case "101":
                pairing = true;
                leftPaired = true;
                return OK;
            case "102":
                leftPaired = false;
                return OK;
            case "103":
                pairing = true;
                rightPaired = true;
                return OK;
            case "104":
                rightPaired = false;
                return OK;
            case "105":
                pairing = false;
                return OK;
            case "110": {
                MarkerInfo marker = new MarkerInfo();
                marker.iMarkerId = markers.size() + 1;
                marker.validFlag = 1;
                marker.rotationW = 1;
                marker.reserve = new int[0];
                markers.add(marker);
                pushMarkers();
                return OK;
            }
            case "111":
                markers.clear();
                pushMarkers();
                return OK;
            case "115":
                commonSettings.remove("127");
                return OK;
            case "129":
                ipd = 63.5f;
                return OK;
            case "122":
                commonSettings.put("width", in.getString("width"));
                commonSettings.put("height", in.getString("height"));
                return OK;
            default:
                String status = in.getString("setting_status");
                if (status == null || key.isEmpty()) return FAIL;
                commonSettings.put(key, status);
                return OK;
        }
    }

    /**
     * The service's binder. Pings and liveness follow the service's (played) process; death
     * recipients are kept so that kill() can tell them.
     */
    private class ServiceBinder extends IToBService.Stub {
        private volatile boolean alive = true;
        private final List<DeathRecipient> recipients = new ArrayList<>();

        /**
         * Unlike the android.os.Binder it extends, which ignores death recipients for a local
         * object and always reports itself alive, this binder keeps the recipients and reports
         * alive only until kill().
         */
        @Override
        public void linkToDeath(DeathRecipient recipient, int flags) {
            recipients.add(recipient);
        }

        @Override
        public boolean unlinkToDeath(DeathRecipient recipient, int flags) {
            return recipients.remove(recipient);
        }

        @Override
        public boolean isBinderAlive() {
            return alive;
        }

        @Override
        public boolean pingBinder() {
            return alive;
        }

        @Override
        public Bundle pbsCommonMessageLocked(String action, Bundle extraParams) throws RemoteException {
            return message(action, extraParams == null ? new Bundle() : extraParams);
        }

        @Override
        public boolean pbsCommonMessageAsync(String action, Bundle extraParams, IBundleCallback callBack) throws RemoteException {
            Bundle reply = message(action, extraParams == null ? new Bundle() : extraParams);
            if (callBack != null) callBack.callBack(reply);
            return true;
        }

        @Override
        public void pbsFreezeScreen(boolean bFreeze) {
            screenFrozen = bFreeze;
        }

        @Override
        public void pbsScreenOff() {
            screenOn = false;
        }

        @Override
        public void pbsScreenOn() {
            screenOn = true;
        }

        @Override
        public void pbsAcquireWakeLock() {
            wakeLock = true;
        }

        @Override
        public void pbsReleaseWakeLock() {
            wakeLock = false;
        }

        @Override
        public void pbsControlSetDeviceAction(PBS_DeviceControlEnum action, IIntCallback callback) throws RemoteException {
            lastDeviceAction = action.name();
            screenOn = action != PBS_DeviceControlEnum.DEVICE_CONTROL_SHUTDOWN;
            if (callback != null) callback.callback(OK);
        }

        @Override
        public void pbsPropertySetScreenOffDelay(PBS_ScreenOffDelayTimeEnum delay, IIntCallback callback) throws RemoteException {
            // The screen may not go off later than the device goes to sleep.
            boolean fits = sleepDelay == PBS_SleepDelayTimeEnum.NEVER
                    || (delay != PBS_ScreenOffDelayTimeEnum.NEVER && delay.getIndex() <= sleepDelay.getIndex());
            if (fits) screenOffDelay = delay;
            if (callback != null) callback.callback(code(fits));
        }

        @Override
        public PBS_ScreenOffDelayTimeEnum pbsPropertyGetScreenOffDelay(int displayId) {
            return screenOffDelay;
        }

        @Override
        public void pbsPropertySetSleepDelay(PBS_SleepDelayTimeEnum delay) {
            sleepDelay = delay;
        }

        @Override
        public PBS_SleepDelayTimeEnum pbsPropertyGetSleepDelay(int displayId) {
            return sleepDelay;
        }

        @Override
        public void pbsPropertySetPowerOnOffLogo(PBS_PowerOnOffLogoEnum logo, String path, int displayId, IBoolCallback callback) throws RemoteException {
            boolean exists = path != null && new File(path).isFile();
            if (exists) logos.put(logo, path);
            if (callback != null) callback.callback(exists);
        }

        @Override
        public void pbsControlSetPowerOffwithUSBCable(PBS_SwitchEnum isWith, int displayId) {
            powerOffWithUsb = isWith;
        }

        @Override
        public PBS_SwitchEnum pbsControlGetPowerOffWithUSBCable(int displayId) {
            return powerOffWithUsb;
        }

        @Override
        public void pbsTimingShutdown(int hour, int minute, int type, int offDays, int clearCache, boolean initial) {
            timingShutdown = initial ? null : String.format("%02d:%02d type=%d days=%d", hour, minute, type, offDays);
        }

        @Override
        public String pbsGetTimingShutdownStatus(int displayId) {
            return timingShutdown;
        }

        @Override
        public void pbsTimingStartup(int hour, int minute, int type, int offDays, int clearCache, boolean initial) {
            timingStartup = initial ? null : String.format("%02d:%02d type=%d days=%d", hour, minute, type, offDays);
        }

        @Override
        public String pbsGetTimingStartupStatus(int displayId) {
            return timingStartup;
        }

        @Override
        public CpuUsageInfo[] pbsGetCpuUsages() {
            // One entry per CPU line of /proc/stat: active time and total time, in clock ticks.
            List<CpuUsageInfo> usages = new ArrayList<>();
            try {
                for (String line : Files.readAllLines(Paths.get("/proc/stat"))) {
                    if (!line.matches("cpu\\d+ .*")) continue;
                    String[] fields = line.trim().split("\\s+");
                    long total = 0;
                    for (int i = 1; i < fields.length; i++) total += Long.parseLong(fields[i]);
                    long idle = Long.parseLong(fields[4]) + Long.parseLong(fields[5]);
                    usages.add(new CpuUsageInfo(total - idle, total));
                }
            } catch (IOException e) {
                return new CpuUsageInfo[0];
            }
            return usages.toArray(new CpuUsageInfo[0]);
        }

        @Override
        public float[] pbsGetDeviceTemperatures(int type, int displayId) {
            // The machine's thermal zones, in degrees Celsius; none where the machine shows none.
            File[] zones = new File("/sys/class/thermal").listFiles((dir, name) -> name.startsWith("thermal_zone"));
            List<Float> temperatures = new ArrayList<>();
            for (File zone : zones == null ? new File[0] : zones) {
                try {
                    temperatures.add(Long.parseLong(new String(Files.readAllBytes(new File(zone, "temp").toPath())).trim()) / 1000f);
                } catch (IOException | RuntimeException ignored) {
                    // a zone without a readable temperature is left out
                }
            }
            float[] result = new float[temperatures.size()];
            for (int i = 0; i < result.length; i++) result[i] = temperatures.get(i);
            return result;
        }

        @Override
        public String pbsStateGetDeviceInfo(PBS_SystemInfoEnum info, int displayId) {
            switch (info) {
                case EQUIPMENT_MODEL:
                    return android.os.Build.MODEL;
                case INTERNAL_STORAGE_SPACE_OF_THE_DEVICE:
                    return getFilesDir().getFreeSpace() + "/" + getFilesDir().getTotalSpace();
                case DEVICE_WIFI_STATUS:
                    return connectedWifi == null ? "0" : "1";
                case WIFI_NAME_CONNECTED:
                    return connectedWifi == null ? "" : connectedWifi;
                case DEVICE_BLUETOOTH_STATUS:
                    return bonded.isEmpty() ? "0" : "1";
                default:
                    return "";
            }
        }

        @Override
        public int pbsInstallOTAPackage(String packageName, int displayId) {
            boolean found = packageName != null && new File(packageName).isFile();
            return code(found);
        }

        @Override
        public void pbsPropertySetHomeKey(PBS_HomeEventEnum event, PBS_HomeFunctionEnum function, IBoolCallback callback) throws RemoteException {
            homeKeys.put(event, function.name());
            if (callback != null) callback.callback(true);
        }

        @Override
        public void pbsPropertySetHomeKeyAll(PBS_HomeEventEnum event, PBS_HomeFunctionEnum function, int functionParam1, String functionParam2, String functionParam3, IBoolCallback callback) throws RemoteException {
            homeKeys.put(event, function.name() + "," + functionParam1 + "," + functionParam2 + "," + functionParam3);
            if (callback != null) callback.callback(true);
        }

        @Override
        public String pbsPropertyGetHomKeyStatus(PBS_HomeEventEnum event, int displayId) {
            return homeKeys.getOrDefault(event, PBS_HomeFunctionEnum.DEFAULT.name());
        }

        @Override
        public void pbsRemoveControllerHomeKey(PBS_HomeEventEnum event) {
            homeKeys.remove(event);
        }

        @Override
        public void pbsResetAllKeyToDefault(IBoolCallback callback) throws RemoteException {
            homeKeys.clear();
            powerKeyStatus = "0,0";
            backKey = enterKey = volumeKey = true;
            controllerKeys.clear();
            if (callback != null) callback.callback(true);
        }

        @Override
        public void pbsPropertyDisablePowerKey(boolean shortPress, boolean longPress, IIntCallback callback) throws RemoteException {
            powerKeyStatus = (shortPress ? 1 : 0) + "," + (longPress ? 1 : 0);
            if (callback != null) callback.callback(OK);
        }

        @Override
        public String pbsPropertyGetPowerKeyStatus(int displayId) {
            return powerKeyStatus;
        }

        @Override
        public void pbsEnableBackKey() {
            backKey = true;
        }

        @Override
        public void pbsDisableBackKey() {
            backKey = false;
        }

        @Override
        public int pbsGetBackKeyStatus(int displayId) {
            return backKey ? 1 : 0;
        }

        @Override
        public int pbsGetEnterKeyStatus(int displayId) {
            return enterKey ? 1 : 0;
        }

        @Override
        public void pbsDisableEnterKey() {
            enterKey = false;
        }

        @Override
        public void pbsEnableEnterKey() {
            enterKey = true;
        }

        @Override
        public int pbsGetVolumeKeyStatus(int displayId) {
            return volumeKey ? 1 : 0;
        }

        @Override
        public void pbsDisableVolumeKey() {
            volumeKey = false;
        }

        @Override
        public void pbsEnableVolumeKey() {
            volumeKey = true;
        }

        @Override
        public void pbsSwitchVolumeToHomeAndEnter(PBS_SwitchEnum isOpen, int displayId) {
            volumeToHomeAndEnter = isOpen;
        }

        @Override
        public PBS_SwitchEnum pbsIsVolumeChangeToHomeAndEnter() {
            return volumeToHomeAndEnter;
        }

        @Override
        public int pbsSetControllerKeyState(PBS_ControllerKeyEnum key, PBS_SwitchEnum state, int displayId) {
            controllerKeys.put(key, state);
            return OK;
        }

        @Override
        public int pbsGetControllerKeyState(PBS_ControllerKeyEnum key, int displayId) {
            return controllerKeys.getOrDefault(key, PBS_SwitchEnum.S_ON).getIndex();
        }

        @Override
        public void pbsSetControllerPairTime(PBS_ControllerPairTimeEnum time, IIntCallback callback, int displayId) throws RemoteException {
            pairTime = time;
            if (callback != null) callback.callback(OK);
        }

        @Override
        public void pbsGetControllerPairTime(IGetControllerPairTimeCallback callback, int displayId) throws RemoteException {
            if (callback != null) callback.callback(pairTime);
        }

        @Override
        public int[] pbsGetControllerBattery(int displayId) {
            // A paired controller reports a full battery, an absent one nothing.
            return new int[]{leftPaired ? 100 : 0, rightPaired ? 100 : 0};
        }

        @Override
        public int pbsGetControllerConnectState(int displayId) {
            return (leftPaired ? 1 : 0) | (rightPaired ? 2 : 0);
        }

        @Override
        public void pbsAppSetAPPAsHome(String packageName, String className, int displayId) {
            launcher = packageName;
            focusedApp = new ComponentName(packageName, className);
        }

        @Override
        public void pbsAppSetAPPAsHomeTwo(PBS_SwitchEnum enabled, String packageName) {
            launcher = enabled == PBS_SwitchEnum.S_ON ? packageName : null;
        }

        @Override
        public void pbsAppKeepAlive(String packageName, boolean enabled, int displayId) {
            if (enabled) keptAlive.add(packageName);
            else keptAlive.remove(packageName);
        }

        @Override
        public void pbsKillAppsByPidOrPackageName(int[] pid, String[] pkgNames, int displayId) {
            if (pkgNames != null) {
                for (String name : pkgNames) {
                    if (focusedApp != null && focusedApp.getPackageName().equals(name)) focusedApp = null;
                }
            }
        }

        @Override
        public void pbsKillBackgroundAppsWithWhiteList(String[] whiteList, int displayId) {
            keptAlive.retainAll(Arrays.asList(whiteList == null ? new String[0] : whiteList));
        }

        @Override
        public String pbsGetCurrentLauncher(int displayId) {
            return launcher;
        }

        @Override
        public int pbsStartActivity(String packageName, String activityName, String data, String type, String[] category, int[] flags, int displayId) {
            if (packageName == null || activityName == null) return FAIL;
            focusedApp = new ComponentName(packageName, activityName);
            return OK;
        }

        @Override
        public void pbsControlAPPManger(PBS_PackageControlEnum control, String packageName, int displayId, IIntCallback callback) throws RemoteException {
            boolean done = control == PBS_PackageControlEnum.PACKAGE_SILENCE_INSTALL
                    ? packageName != null && new File(packageName).isFile() && installed.add(packageName)
                    : installed.remove(packageName);
            if (callback != null) callback.callback(code(done));
        }

        @Override
        public int pbsCustomizeAppLibrary(String[] packageNames, PBS_SwitchEnum hide, int displayId) {
            if (hide == PBS_SwitchEnum.S_ON) hiddenInLibrary.addAll(Arrays.asList(packageNames));
            else hiddenInLibrary.removeAll(Arrays.asList(packageNames));
            return OK;
        }

        @Override
        public String pbsGetAppLibraryHideList(int displayId) {
            return new Gson().toJson(hiddenInLibrary);
        }

        @Override
        public void pbsWriteConfigFileToDataLocal(String srcPackageName, String fileName, IBoolCallback callback) throws RemoteException {
            boolean written;
            try {
                File target = new File(getFilesDir(), new File(fileName).getName());
                Files.copy(Paths.get(fileName), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                written = true;
            } catch (IOException | RuntimeException e) {
                written = false;
            }
            if (callback != null) callback.callback(written);
        }

        @Override
        public void pbsStartVrSettingsItem(PBS_StartVRSettingsEnum item, boolean showAddress, int displayId) {
            focusedApp = new ComponentName(getPackageName(), "settings/" + item.name());
        }

        @Override
        public String pbsGetSystemCountryCode(int displayId) {
            return countryCode;
        }

        @Override
        public int pbsSetSystemCountryCode(String code, IIntCallback callback, int displayId) throws RemoteException {
            boolean valid = code != null && Arrays.asList(java.util.Locale.getISOCountries()).contains(code);
            if (valid) countryCode = code;
            if (callback != null) callback.callback(code(valid));
            return code(valid);
        }

        @Override
        public String pbsGetSystemLanguage(int displayId) {
            return language;
        }

        @Override
        public int pbsSetSystemLanguage(String value, int displayId) {
            boolean valid = value != null && Arrays.asList(java.util.Locale.getISOLanguages()).contains(value);
            if (valid) language = value;
            return code(valid);
        }

        @Override
        public int pbsGetSkipInitSettingPage(int displayId) {
            return skipInitSettingPage;
        }

        @Override
        public int pbsSetSkipInitSettingPage(int skip, int displayId) {
            skipInitSettingPage = skip;
            return OK;
        }

        @Override
        public int pbsIsInitSettingComplete(int displayId) {
            return skipInitSettingPage;
        }

        @Override
        public int pbsCustomizeSettingsTabStatus(PBS_CustomizeSettingsTabEnum tab, PBS_SwitchEnum state, int displayId) {
            hiddenTabs.put(tab, state);
            return OK;
        }

        @Override
        public PBS_SwitchEnum pbsGetCustomizeSettingsTabStatus(PBS_CustomizeSettingsTabEnum tab, int displayId) {
            return hiddenTabs.getOrDefault(tab, PBS_SwitchEnum.S_ON);
        }

        @Override
        public void pbsSwitchSystemFunction(PBS_SystemFunctionSwitchEnum function, PBS_SwitchEnum state, int flags) {
            systemFunctions.put(function.getIndex(), state.getIndex());
        }

        @Override
        public void pbsGetSwitchSystemFunctionStatus(PBS_SystemFunctionSwitchEnum function, IIntCallback callBack, int flags) throws RemoteException {
            if (callBack != null) callBack.callback(systemFunctions.getOrDefault(function.getIndex(), PBS_SwitchEnum.S_OFF.getIndex()));
        }

        @Override
        public String pbsSwitchGetUsbConfigurationOption(int flags) {
            return String.valueOf(usbConfig.getIndex());
        }

        @Override
        public void pbsSwitchSetUsbConfigurationOption(PBS_USBConfigModeEnum mode, int flags) {
            usbConfig = mode;
        }

        @Override
        public String[] pbsGetConfiguredWifi(int displayId) {
            return wifi.keySet().toArray(new String[0]);
        }

        @Override
        public int pbsConfigWifi(String ssid, String password, int displayId) {
            if (ssid == null || ssid.isEmpty()) return FAIL;
            wifi.put(ssid, password);
            connectedWifi = ssid;
            return OK;
        }

        @Override
        public void pbsControlSetAutoConnectWIFI(String ssid, String pwd, int displayId, IBoolCallback callback) throws RemoteException {
            boolean set = pbsConfigWifi(ssid, pwd, displayId) == OK;
            if (set) autoConnectWifi = ssid;
            if (callback != null) callback.callback(set);
        }

        @Override
        public void pbsControlSetAutoConnectWIFIWithErrorCodeCallback(String ssid, String pwd, int displayId, IIntCallback callback) throws RemoteException {
            int result = pbsConfigWifi(ssid, pwd, displayId);
            if (result == OK) autoConnectWifi = ssid;
            if (callback != null) callback.callback(result);
        }

        @Override
        public void pbsControlClearAutoConnectWIFI(IBoolCallback callback) throws RemoteException {
            boolean had = autoConnectWifi != null;
            autoConnectWifi = null;
            if (callback != null) callback.callback(had);
        }

        @Override
        public String pbsGetAutoConnectWiFiConfig(int displayId) {
            return autoConnectWifi == null ? "" : autoConnectWifi;
        }

        @Override
        public void pbsBTDeviceSetPairingConfirmation(BluetoothDevice device, boolean confirm, int displayId) {
            if (confirm) bonded.add(device.getAddress());
        }

        @Override
        public void pbsRemoveBondBLEDevice(BluetoothDevice device, int displayId) {
            bonded.remove(device.getAddress());
        }

        @Override
        public void pbsUpdateWifiDisplays() throws RemoteException {
            notifyDisplays();
        }

        @Override
        public void pbsConnectWifiDisplay(PBS_WifiDisplayModel model) throws RemoteException {
            displays.removeIf(d -> d.deviceAddress.equals(model.deviceAddress));
            for (PBS_WifiDisplayModel display : displays) display.connected = false;
            model.connected = true;
            displays.add(model);
            notifyDisplays();
        }

        @Override
        public void pbsDisConnectWifiDisplay() throws RemoteException {
            for (PBS_WifiDisplayModel display : displays) display.connected = false;
            notifyDisplays();
        }

        @Override
        public void pbsForgetWifiDisplay(String displayName) throws RemoteException {
            displays.removeIf(d -> d.deviceName.equals(displayName));
            notifyDisplays();
        }

        @Override
        public PBS_WifiDisplayModel pbsGetConnectedWD() {
            for (PBS_WifiDisplayModel display : displays) {
                if (display.connected) return display;
            }
            return null;
        }

        @Override
        public void pbsRenameWifiDisplay(String deviceAddress, String newName) throws RemoteException {
            for (PBS_WifiDisplayModel display : displays) {
                if (display.deviceAddress.equals(deviceAddress)) display.deviceName = newName;
            }
            notifyDisplays();
        }

        @Override
        public void pbsSetWDModelsCallback(IWDModelsCallback callback) {
            modelsCallback = callback;
        }

        @Override
        public void pbsSetWDJsonCallback(IWDJsonCallback callback) {
            jsonCallback = callback;
        }

        @Override
        public void pbsStartScan() throws RemoteException {
            scanning = true;
            notifyDisplays();
        }

        @Override
        public void pbsStopScan() {
            scanning = false;
        }

        @Override
        public void pbsCloseMiracast() {
            miracast = false;
        }

        @Override
        public void pbsOpenMiracast() {
            miracast = true;
        }

        @Override
        public boolean pbsIsMiracastOn() {
            return miracast;
        }

        @Override
        public String pbsGetAutoMiracastConfig(int displayId) {
            PBS_WifiDisplayModel connected = pbsGetConnectedWD();
            return connected == null ? "" : connected.deviceAddress;
        }

        @Override
        public int pbsPicoCastInit(IIntCallback callback, int displayId) throws RemoteException {
            castInitialised = true;
            castOptions.put(PBS_PICOCastOptionOrStatusEnum.STATUS, PBS_PICOCastOptionValueEnum.STATUS_IDLE);
            if (callback != null) callback.callback(OK);
            return OK;
        }

        @Override
        public PBS_PICOCastOptionValueEnum pbsPicoCastGetOptionOrStatus(PBS_PICOCastOptionOrStatusEnum option, int displayId) {
            return castOptions.getOrDefault(option, PBS_PICOCastOptionValueEnum.DISABLE);
        }

        @Override
        public int pbsPicoCastSetOption(PBS_PICOCastOptionOrStatusEnum option, PBS_PICOCastOptionValueEnum value, int displayId) {
            if (!castInitialised || option == PBS_PICOCastOptionOrStatusEnum.STATUS) return FAIL;
            castOptions.put(option, value);
            return OK;
        }

        @Override
        public String pbsPicoCastGetUrl(PBS_PICOCastUrlTypeEnum type, int displayId) {
            if (!castInitialised) return "";
            castOptions.put(PBS_PICOCastOptionOrStatusEnum.STATUS, PBS_PICOCastOptionValueEnum.STATUS_CASTING);
            return "cast://" + p2pDeviceName + "/" + type.name().toLowerCase();
        }

        @Override
        public int pbsPicoCastStopCast(int displayId) {
            boolean casting = castOptions.get(PBS_PICOCastOptionOrStatusEnum.STATUS) == PBS_PICOCastOptionValueEnum.STATUS_CASTING;
            if (casting) castOptions.put(PBS_PICOCastOptionOrStatusEnum.STATUS, PBS_PICOCastOptionValueEnum.STATUS_IDLE);
            return code(casting);
        }

        @Override
        public int pbsPicoCastGetShowAuthorization(int displayId) {
            return castShowAuthorization;
        }

        @Override
        public int pbsPicoCastSetShowAuthorization(int isOpen, int displayId) {
            castShowAuthorization = isOpen;
            return OK;
        }

        @Override
        public int pbsSetScreenCastAudioOutput(PBS_ScreencastAudioOutputEnum output, int displayId) {
            castAudio = output;
            return OK;
        }

        @Override
        public PBS_ScreencastAudioOutputEnum pbsGetScreenCastAudioOutput(int displayId) {
            return castAudio;
        }

        @Override
        public void pbsStartRecordScreenBySurface(Surface surface, int width, int height, int displayId) {
            if (surface != null && width > 0 && height > 0) recordingScreens.add(displayId);
        }

        @Override
        public void pbsStopRecordScreenBySurface(int displayId) {
            recordingScreens.remove(displayId);
        }

        @Override
        public void pbsStartRecordAudio(AudioFormat format, IBytesCallback callback, int displayId) throws RemoteException {
            recordingAudio.add(displayId);
            // No microphone here: 100 ms of silence in the asked format.
            int frames = format.getSampleRate() / 10;
            if (callback != null) callback.callback(new byte[frames * format.getFrameSizeInBytes()]);
        }

        @Override
        public void pbsStopRecordAudio(int displayId) {
            recordingAudio.remove(displayId);
        }

        @Override
        public void pbsRecord() {
            records++;
        }

        @Override
        public void pbsCapture() {
            captures++;
        }

        @Override
        public void pbsPlayerPrepare(String path) {
            playerPath = path;
            playerPosition = 0;
            playerState = "prepared";
        }

        @Override
        public void pbsPlayerStart(String path) {
            pbsPlayerPrepare(path);
            playerState = "playing";
        }

        @Override
        public void pbsPlayerPause(String path) {
            if (path != null && path.equals(playerPath)) playerState = "paused";
        }

        @Override
        public void pbsPlayerContinuePlay(String path) {
            if (path != null && path.equals(playerPath)) playerState = "playing";
        }

        @Override
        public void pbsPlayerStopPlayer(String path) {
            playerState = "stopped";
            playerPosition = 0;
        }

        @Override
        public void pbsPlayerOpenPlayer(String path) {
            pbsPlayerPrepare(path);
        }

        @Override
        public void pbsPlayerSetSingleVideoLoop(PBS_SwitchEnum isLoop) {
            playerOptions.put("single_loop", isLoop);
        }

        @Override
        public void pbsPlayerSetMultiVideoLoop(PBS_SwitchEnum isLoop) {
            playerOptions.put("multi_loop", isLoop);
        }

        @Override
        public void pbsPlayerSetMultiVideoList(String listPath, IIntCallback callback) throws RemoteException {
            boolean exists = listPath != null && new File(listPath).isFile();
            if (exists) playerList = listPath;
            if (callback != null) callback.callback(code(exists));
        }

        @Override
        public void pbsPlayerSetPlayerMode(PBS_VideoPlayMode mode) {
            playerMode = mode;
        }

        @Override
        public void pbsPlayerSeekVideo(long position) {
            playerPosition = Math.max(0, position);
        }

        @Override
        public void pbsPlayerSetMultiVideoJump(boolean isOpen) {
            playerOptions.put("multi_jump", isOpen);
        }

        @Override
        public void pbsPlayerDeviceRecenter() {
            recenters++;
        }

        @Override
        public void pbsPlayerGetCurProgress(String path, ILongCallback callback) throws RemoteException {
            if (callback != null) callback.callback(path != null && path.equals(playerPath) ? playerPosition : -1);
        }

        @Override
        public void pbsPlayerGetDuration(String path, ILongCallback callback) throws RemoteException {
            // Nothing here decodes video: the duration is unknown.
            if (callback != null) callback.callback(-1);
        }

        @Override
        public void pbsPlayerSetControlUI(PBS_SwitchEnum isShow) {
            playerOptions.put("control_ui", isShow);
        }

        @Override
        public void pbsPlayerPlayCompleteFinishLauncher(PBS_SwitchEnum finishLauncher) {
            playerOptions.put("finish_launcher", finishLauncher);
        }

        @Override
        public void pbsPlayerGetCurPlayState(IIntCallback callback) throws RemoteException {
            if (callback != null) callback.callback(Arrays.asList("stopped", "prepared", "playing", "paused").indexOf(playerState));
        }

        @Override
        public void pbsExportMaps(IBoolCallback callback, int displayId) throws RemoteException {
            if (callback != null) callback.callback(importedMap != null);
        }

        @Override
        public void pbsImportMaps(IBoolCallback callback, int displayId) throws RemoteException {
            if (callback != null) callback.callback(importedMap != null);
        }

        @Override
        public boolean pbsSaveLargeSpaceMaps(int displayId) {
            return quickMode;
        }

        @Override
        public void pbsGetSwitchLargeSpaceStatus(IStringCallback callback, int displayId) throws RemoteException {
            if (callback != null) callback.callback(seamless ? "seamless" : "vr");
        }

        @Override
        public void pbsSwitchLargeSpaceScene(IBoolCallback callback, boolean seamlessOrVr, int displayId) throws RemoteException {
            seamless = seamlessOrVr;
            if (callback != null) callback.callback(true);
        }
    }
}
