/*
 * Defines the string keys and int codes that both sides of the Bundle message protocol must agree
 * on. The top-level fields name the envelope entries: the method name, the request or response
 * type, the JSON data string, and the error and single-value entries read by BundleUtils.
 * unSupportedBundle builds the standard reply for a method the receiver does not handle, reusing
 * one shared JSON object. Nested classes group the method-name strings and the Bundle keys for
 * their arguments, and some key strings are reused across groups.
 */
package com.prilevik.tobservice.message;

import android.os.Bundle;

import com.google.gson.JsonObject;

public final class MessageConstant {


    /**
     * Holds a JSON string: zipJson writes an array of name/content objects here for findIn, while
     * unSupportedBundle writes a single JSON object, for which BundleUtils.data returns null.
     */
    public final static String DATA = "data";
    /**
     * Holds one of the Method strings; receivers match on the exact value, including any schema
     * prefix and letter case.
     */
    public final static String METHOD = "method";
    /**
     * Holds an int from Type, written by asRequest, asResponse and unSupportedBundle.
     */
    public final static String TYPE = "type";
    public final static String EXTENSION_BIT_KEY = "extension_bit";
    public final static String CALLING_PACKAGE_KEY = "calling_package";
    /**
     * Written both as an int Bundle entry and as the error member of the JSON in DATA, so a
     * receiver can detect it from either place.
     */
    public final static int ERROR_CODE_UNSUPPORTED = -1;
    /**
     * Serves as both a Bundle key and a JSON property name.
     */
    public final static String ERROR = "error";

    /**
     * One object shared by all callers: the static block fills it once and unSupportedBundle only
     * serializes it, so any change to it alters every later unsupported reply. It must stay
     * declared above the static block, because static initializers run in textual order.
     */
    private static JsonObject unsupportJson = new JsonObject();
    public final static String RESULT_CODE_TAG = "key_result_code";
    /**
     * Key under which simpleValue reads a single typed value; Data.DATA_VALUE holds the same
     * string, so both constants address one entry.
     */
    public final static String VALUE_TAG = "value";

    static {
        // Both properties are added once, when the class is first initialized, and every reply
        // carries the same two members.
        unsupportJson.addProperty(ERROR, ERROR_CODE_UNSUPPORTED);
        unsupportJson.addProperty("errorMsg", "unsupported message , check method in both side");
    }

    /**
     * Builds a new bundle on each call, so a caller can add entries to it freely; the refused
     * method is echoed back so the caller can tell which request it belongs to.
     */
    public static Bundle unSupportedBundle(String method) {

        Bundle bundle = new Bundle();
        bundle.putString(MessageConstant.METHOD, method);
        bundle.putInt(MessageConstant.TYPE, Type.TYPE_RESPONSE);
        bundle.putInt(ERROR, ERROR_CODE_UNSUPPORTED);
        bundle.putString(DATA, unsupportJson.toString());
        return bundle;
    }

    /**
     * Int codes stored under TYPE: 1 marks a request and 2 a response.
     */
    public static class Type {

        public final static int TYPE_REQUEST = 1;
        public final static int TYPE_RESPONSE = 2;
    }

    /**
     * Member names inside each JSON object of the DATA array.
     */
    public static class Data {

        public final static String DATA_NAME = "name";
        /**
         * Must be a JSON object for findIn to parse it; any other value causes the entry to be
         * skipped.
         */
        public final static String DATA_CONTENT = "content";
        public final static String DATA_VALUE = "value";
    }

    public static class Method {

        /**
         * Concatenated at compile time into the prefixed names, so changing it changes every one
         * of them on the wire.
         */
        public static final String SCHEMA = "method://";

        public final static String METHOD_START_MOTION_TRACKER_APP = "start_motion_tracker_app";
        public final static String METHOD_SET_MOTION_TRACKER_AUTO_START = "set_motion_tracker_auto_start";

        public final static String METHOD_SET_MOTION_TRACKER_PREDICTION_COEFFICIENT = "set_motion_tracker_prediction_coefficient";
        public final static String METHOD_GET_MOTION_TRACKER_PREDICTION_COEFFICIENT = "get_motion_tracker_prediction_coefficient";

        public final static String METHOD_START_CHECK_IPD = "start_check_ipd";
        public final static String METHOD_SET_IPD = SCHEMA + "set_ipd";
        public final static String METHOD_CLEAR_IPD_CATCH = SCHEMA + "clear_ipd_catch";

        public final static String METHOD_ALLOW_WIFI_AUTO_JOIN = "allow_wifi_auto_join";

        public final static String METHOD_CONNECT_WIFI_BY_WIFICONFIGURATION = "connect_wifi_by_wificonfiguration";

        public final static String METHOD_GET_DEVICE_OWNER = "get_device_owner";
        public final static String METHOD_SET_DEVICE_OWNER = "set_device_owner";
        public final static String METHOD_SET_BROWSER_HOMEPAGE = "set_browser_homepage";
        public final static String METHOD_GET_BROWSER_HOMEPAGE = "get_browser_homepage";
        /**
         * Letter case varies across this group, e.g. "SCAN_QRCODE" beside "get_browser_homepage",
         * and matching is case-sensitive.
         */
        public final static String METHOD_SCAN_QRCODE = "SCAN_QRCODE";
        public final static String METHOD_PICO_CAST_SET_MEDIA_FORMAT = SCHEMA + "pico_cast_set_media_format";
        public final static String METHOD_SET_MARKER_INFO_CALLBACK = SCHEMA + "set_marker_info_callback";

        public final static String METHOD_SEND_BROADCAST = "send_broadcast";
        public final static String METHOD_SEND_ORDERED_BROADCAST = "send_ordered_broadcast";
        public final static String METHOD_RECENTER = "recenter";
        public final static String METHOD_GET_RUNNING_PROCESSES = "get_running_processes";
        public final static String METHOD_GET_FOCUSED_APP = "get_focused_app";
        public final static String METHOD_START_FOREGROUND_SERVICE = "start_foreground_service";
        public final static String METHOD_START_SERVICE = "start_service";
        public final static String METHOD_KEEP_ALIVE_BACKGROUND = "keep_alive_background";
        public final static String METHOD_SHOW_GLOBAL_DIALOG_BY_TYPE = "show_global_dialog_by_type";
        public final static String METHOD_HIDE_GLOBAL_DIALOG_BY_TYPE = "hide_global_dialog_by_type";
        public final static String METHOD_SHOW_GLOBAL_TIPS_DIALOG = "show_global_tips_dialog";
        public final static String METHOD_HIDE_GLOBAL_TIPS_DIALOG = "hide_global_tips_dialog";
        public final static String METHOD_SHOW_GLOBAL_SMALL_STATUS_DIALOG = "show_global_small_status_dialog";
        public final static String METHOD_HIDE_GLOBAL_SMALL_STATUS_DIALOG = "hide_global_small_status_dialog";
        public final static String METHOD_SHOW_GLOBAL_BIG_STATUS_DIALOG = "show_global_big_status_dialog";
        public final static String METHOD_HIDE_GLOBAL_BIG_STATUS_DIALOG = "hide_global_big_status_dialog";
        public final static String METHOD_SHOW_GLOBAL_MESSAGE_DIALOG = "show_global_message_dialog";
        public final static String METHOD_HIDE_GLOBAL_MESSAGE_DIALOG = "hide_global_message_dialog";
        public final static String METHOD_SET_VIRTUAL_ENV = "SET_VIRTUAL_ENV";
        public final static String METHOD_GET_VIRTUAL_ENV = "GET_VIRTUAL_ENV";
        public final static String METHOD_MULTI_DISPLAY_CREATE_DISPLAY = "MULTI_DISPLAY_CREATE_DISPLAY";
        public final static String METHOD_MULTI_DISPLAY_RELEASE_DISPLAY = "MULTI_DISPLAY_RELEASE_DISPLAY";
        public final static String METHOD_MULTI_DISPLAY_START_APP = "MULTI_DISPLAY_START_APP";
        public final static String METHOD_MULTI_DISPLAY_RESIZE_DISPLAY = "MULTI_DISPLAY_RESIZE_DISPLAY";
        public final static String METHOD_MULTI_DISPLAY_SET_SURFACE = "MULTI_DISPLAY_SET_SURFACE";
        public final static String METHOD_MULTI_DISPLAY_INJECT_EVENT = "MULTI_DISPLAY_INJECT_EVENT";
        public final static String METHOD_SET_WIFI_STATIC_IP_BY_WIFICONFIGURATION = "set_wifi_static_ip_by_wificonfiguration";
        public final static String METHOD_SET_SCREEN_BRIGHTNESS = "set_screen_brightness";
        public final static String METHOD_GET_WIFI_P2P_DEVICE_NAME = "get_wifi_p2p_device_name";
        public final static String METHOD_SET_WIFI_P2P_DEVICE_NAME = "set_wifi_p2p_device_name";
        public final static String METHOD_GET_LARGE_SPACE_BOUNDS_INFO = "get_large_space_bounds_info";
        public final static String METHOD_LARGE_SPACE_SET_ORIGIN = "large_space_set_origin";
        public final static String METHOD_LARGE_SPACE_SET_BOUNDARY = "large_space_set_boundary";
        public final static String METHOD_LARGE_SPACE_OPEN_QUICK_MODE = "open_large_space_quick_mode";
        public final static String METHOD_LARGE_SPACE_CLOSE_QUICK_MODE = "close_large_space_quick_mode";
        public final static String METHOD_COPY_FILE = SCHEMA + "copy_file";
        public final static String METHOD_APP_COPYRIGHT_VERIFY = "APP_COPYRIGHT_VERIFY";
        public final static String METHOD_SET_SYSTEM_TIME = "SET_SYSTEM_TIME";
        public final static String METHOD_SET_TIMEZONE = "SET_TIMEZONE";
        public final static String METHOD_SET_SYSTEM_DATE = "SET_SYSTEM_DATE";
        public final static String METHOD_SET_HMD_VOLUME_KEY_FUNC = "SET_HMD_VOLUME_KEY_FUNC";
        public final static String METHOD_GET_HMD_VOLUME_KEY_FUNC = "GET_HMD_VOLUME_KEY_FUNC";
        public final static String METHOD_SET_SYSTEM_AUTO_SLEEP_TIME = "set_system_auto_sleep_time";
        public final static String METHOD_OPEN_TIMING_SHUTDOWN = "OPEN_TIMING_SHUTDOWN";
        public final static String METHOD_CLOSE_TIMING_SHUTDOWN = "CLOSE_TIMING_SHUTDOWN";
        public final static String METHOD_GET_TIMING_SHUTDOWN_STATUS = "GET_TIMING_SHUTDOWN_STATUS";
        public final static String METHOD_SET_LAUNCHER = "set_launcher";
        public final static String METHOD_SET_SYSTEM_KEY_USABILITY = "set_system_key_usability";
        /**
         * Upper case, whereas METHOD_OPEN_TIMING_STARTUP_TWO below is lower case; each must be
         * matched by its exact string.
         */
        public final static String METHOD_OPEN_TIMING_SHUTDOWN_TWO = "OPEN_TIMING_SHUTDOWN_TWO";
        public final static String METHOD_SWITCH_SYSTEM_FUNCTION = "switch_system_function";

        public final static String METHOD_SET_FLOOR_HEIGHT = "set_floor_height";
        public final static String METHOD_GET_FLOOR_HEIGHT = "get_floor_height";

        public final static String METHOD_GOTO_ENVIRONMENT_TEXTURE_CHECK = SCHEMA + "goto_environment_texture_check";
        public final static String METHOD_GOTO_SEE_THROUGH_FLOOR_SETTING = SCHEMA + "goto_see_through_floor_setting";

        public final static String METHOD_MAP_IS_EFFECT = SCHEMA + "map_is_effect";
        public final static String METHOD_IMPORT_MAP = SCHEMA + "import_map";
        public final static String METHOD_GET_SERVICE_VERSION = SCHEMA + "get_service_version";
        public final static String METHOD_REQUEST_PERMISSION = SCHEMA + "request_system_permission";
        public final static String METHOD_SET_CUSTOMIZED_TAB = SCHEMA + "set_customized_tab";
        public final static String METHOD_GET_CUSTOMIZED_TAB = SCHEMA + "get_customized_tab";

        public final static String METHOD_GET_LARGE_SPACE_BOUNDS_INFO_WITH_TYPE = "get_large_space_bounds_info_with_type";
        public final static String METHOD_GET_LARGE_SPACE_QUICK_MODE_STATUS = "get_large_space_quick_mode_status";

        public final static String METHOD_OPEN_TIMING_STARTUP = "open_timing_startup";
        public final static String METHOD_CLOSE_TIMING_STARTUP = "close_timing_startup";
        public final static String METHOD_GET_TIMING_STARTUP_STATUS = "get_timing_startup_status";
        public final static String METHOD_OPEN_TIMING_STARTUP_TWO = "open_timing_startup_two";

        /**
         * 在线系统升级
         */
        public final static String METHOD_ONLINE_SYSTEM_UPDATE = "online_system_update";
        /**
         * 离线系统升级
         */
        public final static String METHOD_OFFLINE_SYSTEM_UPDATE = "offline_system_update";
        /**
         * 通用配置开关
         */
        public final static String METHOD_COMMON_SETTING = "common_setting";
        /**
         * A separate string from METHOD_COMMON_SETTING, so a receiver has to test for each one on
         * its own.
         */
        public final static String METHOD_COMMON_SETTING_GET = "common_setting_get";
    }

    /**
     * Groups of Bundle key strings follow; a key only has to be unique among the entries of one
     * bundle, not across groups.
     */
    public static class AppCopyrightVerify {

        /**
         * Same string as SetLauncher.KEY_PACKAGE_NAME, so either constant reads and writes the
         * same entry.
         */
        public final static String KEY_PACKAGE_NAME = "package_name";
    }

    public static class SeeThroughSetting {

        public final static String KEY_FLOOR_HEIGHT = "floot_height";
    }

    public static class KeepAliveBackground {

        /**
         * "flags" is also the string of VirtualDisplay.KEY_FLAGS.
         */
        public final static String KEY_PID = "pid";
        public final static String KEY_FLAGS = "flags";
        public final static String KEY_LEVEL = "level";
    }

    public static class ContextWrapper {

        /**
         * Same string as VirtualDisplay.KEY_INTENT.
         */
        public final static String KEY_INTENT = "intent";
        /**
         * Same string as DeviceOwner.KEY_COMPONENT.
         */
        public final static String KEY_COMPONENT_NAME = "component_name";
        public final static String KEY_RECEIVER_PERMISSION = "receiver_permission";
    }

    public static class VirtualEnvironment {

        public final static String KEY_VIRTUAL_ENV_PATH = "virtual_env_path";
    }

    /**
     * These keys are camelCase strings, unlike the snake_case keys elsewhere, so the other side
     * must use the exact spelling.
     */
    public static class VirtualDisplay {

        public final static String KEY_WIDTH = "width";
        public final static String KEY_HEIGHT = "height";
        public final static String KEY_DENSITY_DPI = "densityDpi";
        public final static String KEY_SURFACE = "surface";
        public final static String KEY_FLAGS = "flags";
        public final static String KEY_DISPLAY_NAME = "displayName";
        public final static String KEY_DISPLAY_HANDLE = "displayHandle";
        public final static String KEY_DISPLAY_ID = "displayId";
        public final static String KEY_INPUT_EVENT = "inputEvent";
        public final static String KEY_INTENT = "intent";
    }

    public static class SetWifiStaticIP {

        /**
         * Same string as AllowWifiAutoJoin.KEY_WIFI_CONFIGURATION, but not as
         * ConnectWifi.KEY_WIFI_CONFIGURATION, which is upper case and therefore a different Bundle
         * key.
         */
        public final static String KEY_WIFI_CONFIGURATION = "wifi_configuration";
        public final static String KEY_STATIC_IP = "static_ip";
        public final static String KEY_SUBNET_MASK = "subnet_mask";
        public final static String KEY_GATE_WAY = "gate_way";
        public final static String KEY_DNS = "dns";
    }

    public static class SetScreenBrightness {

        public final static String KEY_SCREEN_BRIGHTNESS = "screen_brightness";
    }

    public static class SetWifiP2pDeviceName {

        public final static String KEY_DEVICE_NAME = "device_name";
    }

    public static class LargeSpace {

        public final static String KEY_ORIGIN_TYPE = "origin_type";
        public final static String KEY_BOUNDARY_LENGTH = "boundary_length";
        public final static String KEY_BOUNDARY_WIDTH = "boundary_width";
        public final static String KEY_DISTANCE = "distance";
        public final static String KEY_TIMEOUT = "timeout";
        public final static String KEY_OPEN_VST = "open_vst";

        /**
         * "status" here differs from CommonSetting.KEY_STATUS_KEY, which is "setting_status".
         */
        public final static String KEY_STATUS = "status";
        public final static String KEY_MAP_PATH = "map_path";
    }

    public static class CopyFileKey {

        public final static String KEY_SRC_PATH = "src_path";
        public final static String KEY_DST_PATH = "dst_path";
        /**
         * "callback" is also the string of SwitchSystemFunction.KEY_CALL_BACK and
         * ConnectWifi.KEY_CALL_BACK.
         */
        public final static String KEY_CALL_BACK = "callback";

    }

    public static class PicoCastKey {

        public final static String KEY_MEDIA_FORMAT = "media_format";
    }

    public static class SwitchSystemFunction {

        public final static String KEY_SWITCH = "switch";
        public final static String KEY_SYSTEM_FUNCTION = "system_function";
        public final static String KEY_CALL_BACK = "callback";
    }

    public static class SetSystemKeyUsability {

        public final static String KEY_CODE = "key_code";
        public final static String KEY_USABILITY = "usability";
    }

    public static class SetLauncher {

        public final static String KEY_PACKAGE_NAME = "package_name";
    }

    public static class SetSystemAutoSleepTime {

        public static final String KEY_DELAY_TIME = "delay_time";
    }

    public static class SetTimezone {

        public static final String KEY_TIMEZONE_ID = "timezone_id";
    }

    public static class DeviceOwner {

        public final static String KEY_COMPONENT = "component_name";
    }

    public static class BrowserHomepage {

        public final static String KEY_BROWSER_HOMEPAGE = "browser_homepage";
    }

    public static class ScanQRCode {

        public final static String KEY_QRCODE = "qrcode";
    }

    public static class SystemUpdate {

        public final static String KEY_SYSTEM_UPDATE_CALLBACK = "system_update_callback";
    }

    public static class SetMarkerCallbackKey {

        /**
         * A camelCase key next to a snake_case one in the same group; both spellings must be kept
         * exactly.
         */
        public final static String KEY_MARKER_INFO_BUNDLE_CALLBACK = "markerInfoBundleCallback";
        public final static String KEY_BUNDLE_MARKER_INFO = "marker_info";
    }

    public static class ConnectWifi {

        /**
         * Upper case, so it does not address the same entry as the lower-case "wifi_configuration"
         * keys in other groups.
         */
        public final static String KEY_WIFI_CONFIGURATION = "WIFI_CONFIGURATION";
        public final static String KEY_CALL_BACK = "callback";
    }

    public static class AllowWifiAutoJoin {

        public final static String KEY_ALLOW_AUTO_JOIN = "allow_auto_join";
        public final static String KEY_NETWORK_ID = "network_id";
        public final static String KEY_WIFI_CONFIGURATION = "wifi_configuration";
    }

    public static class ControllGlobalDialog {

        /**
         * The eight strings in this group are all distinct, so one bundle can carry every dialog
         * field at once.
         */
        public final static String KEY_TYPE = "dialog_type";
        public final static String KEY_ICON = "icon";
        public final static String KEY_TITLE = "title";
        public final static String KEY_BODY = "body";
        public final static String KEY_BG_COLOR = "bg_color";
        public final static String KEY_TIME = "time";
        public final static String KEY_GAP = "gap";
        public final static String KEY_POSITION = "position";
    }

    public static class MotionTracker {

        public final static String KEY_AVATAR_MODE = "avatar_mode";
        public final static String KEY_FAIL_MODE = "fail_mode";
        public final static String KEY_PREDICTION_COEFFICIENT = "prediction_coefficient";
    }

    /**
     * Setting codes kept as strings of decimal digits, not ints: 37 entries running from "101" to
     * "137" with no gaps. They must be stored and compared as strings, and a new entry needs a
     * string not already used here.
     */
    public static class CommonSwitchKey {

        public final static String SWITCH_KEY_LEFT_CONTROLLER_PAIR = "101";
        public final static String SWITCH_KEY_LEFT_CONTROLLER_UNPAIR = "102";
        public final static String SWITCH_KEY_RIGHT_CONTROLLER_PAIR = "103";
        public final static String SWITCH_KEY_RIGHT_CONTROLLER_UNPAIR = "104";
        public final static String SWITCH_KEY_CONTROLLER_STOP_PAIR = "105";
        public final static String SWITCH_KEY_CONTROLLER_PREFER_HAND = "106";
        public final static String SWITCH_KEY_CONTROLLER_VIBRATE = "107";
        public final static String SWITCH_KEY_CONTROLLER_VIBRATE_AMPLITUDE = "108";
        public final static String SWITCH_KEY_POWER_MODE = "109";
        public final static String SWITCH_KEY_START_ROOM_MARK = "110";
        public final static String SWITCH_KEY_ROOM_POINT_CLEAR = "111";
        public final static String SWITCH_KEY_REFRESH_MODE = "112";
        public final static String SWITCH_KEY_SMART_AUDIO = "113";
        public final static String SWITCH_KEY_EYE_TRACK = "114";
        public final static String SWITCH_KEY_EYE_TRACK_RESTORE = "115";
        public final static String SWITCH_KEY_FACE_SIMULATE = "116";
        public final static String SWITCH_KEY_SINGLE_EYE = "117";
        public final static String SWITCH_KEY_VIEW_VISUAL = "118";
        public final static String SWITCH_KEY_ACCEPT_CAST = "119";
        public final static String SWITCH_KEY_ALLOW_CAST = "120";
        public final static String SWITCH_KEY_SCREEN_RATIO = "121";
        public final static String SWITCH_KEY_SCREEN_RESOLUTION = "122";
        public final static String SWITCH_KEY_SCREEN_RECORD_FRAME_RATE = "123";
        public final static String SWITCH_KEY_ENABLE_MIC_WHEN_RECORD = "124";
        public final static String SWITCH_KEY_KEEP_RECORD_WHEN_SCREEN_OFF = "125";
        public final static String SWITCH_KEY_SCREEN_RECORD_SHOT_SINGLE_EYE = "126";
        public final static String SWITCH_KEY_ET_FRAME_RATE = "127";
        public final static String SWITCH_KEY_TRACK_FREQUENCY = "128";
        public final static String SWITCH_KEY_IPD_CLEAR_DATA = "129";
        public final static String SWITCH_KEY_SECURE_BORDER = "130";
        public final static String SWITCH_KEY_SECURE_CONTROLLER_VIBRATE_TIP = "131";
        public final static String SWITCH_KEY_SECURE_CONTROLLER_SEE_THROUGH = "132";
        public final static String SWITCH_KEY_SECURE_DISTANCE_SENSE = "133";
        public final static String SWITCH_KEY_SECURE_SPEED_SENSE = "134";
        public final static String SWITCH_KEY_SECURE_LOW_WALL_HEIGHT = "135";
        public final static String SWITCH_KEY_SECURE_FAST_TIP = "136";
        public final static String SWITCH_KEY_MR_COLLISION_ALERT_SENSITIVITY = "137";

    }

    public static class CommonSetting {

        public final static String KEY_SWITCH_KEY = "setting_switch_key";
        /**
         * Same string as VirtualDisplay.KEY_WIDTH, and KEY_HEIGHT_KEY below matches
         * VirtualDisplay.KEY_HEIGHT.
         */
        public final static String KEY_WIDTH_KEY = "width";
        public final static String KEY_HEIGHT_KEY = "height";
        /**
         * Differs from LargeSpace.KEY_STATUS, which is plain "status".
         */
        public final static String KEY_STATUS_KEY = "setting_status";
    }

}
