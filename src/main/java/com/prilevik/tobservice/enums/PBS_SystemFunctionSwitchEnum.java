/*
 * Enumerates switchable system functions as a Parcelable enum whose indexes run from 0 to 95
 * without gaps in declaration order. writeToParcel writes the index, and CREATOR turns it back
 * into a constant by indexing values(), which works because every index equals its ordinal.
 * Deprecated constants still occupy their slots; removing one would shift every later ordinal away
 * from its index.
 */
package com.prilevik.tobservice.enums;

import android.os.Parcel;
import android.os.Parcelable;

public enum PBS_SystemFunctionSwitchEnum implements Parcelable {
    SFS_USB(0),
    SFS_AUTOSLEEP(1),
    /**
     * Deprecated but kept in place: its ordinal 2 keeps SFS_OTG_CHARGING and every later constant
     * aligned with their indexes.
     */
    @Deprecated
    SFS_SCREENON_CHARGING(2),
    @Deprecated
    SFS_OTG_CHARGING(3),
    @Deprecated
    SFS_RETURN_MENU_IN_2DMODE(4),
    SFS_COMBINATION_KEY(5),
    @Deprecated
    SFS_CALIBRATION_WITH_POWER_ON(6),
    SFS_SYSTEM_UPDATE(7),
    SFS_CAST_SERVICE(8),
    SFS_EYE_PROTECTION(9),
    SFS_SECURITY_ZONE_PERMANENTLY(10),
    SFS_GLOBAL_CALIBRATION(11),
    /**
     * Index 12 must remain here so that SFS_USB_BOOT stays at ordinal 13, matching its index.
     */
    @Deprecated
    SFS_Auto_Calibration(12),
    SFS_USB_BOOT(13),
    SFS_VOLUME_UI(14),
    SFS_CONTROLLER_UI(15),
    SFS_NAVGATION_SWITCH(16),
    SFS_SHORTCUT_SHOW_RECORD_UI(17),
    SFS_SHORTCUT_SHOW_FIT_UI(18),
    SFS_SHORTCUT_SHOW_CAST_UI(19),
    SFS_SHORTCUT_SHOW_CAPTURE_UI(20),
    /**
     * Deprecated, like SFS_START_APP_BOOT_COMPLETED after it; together they hold slots 21 and 22
     * so SFS_USB_FORCE_HOST stays at 23.
     */
    @Deprecated
    SFS_STOP_MEM_INFO_SERVICE(21),
    @Deprecated
    SFS_START_APP_BOOT_COMPLETED(22),
    SFS_USB_FORCE_HOST(23),
    SFS_SET_DEFAULT_SAFETY_ZONE(24),
    SFS_ALLOW_RESET_BOUNDARY(25),
    SFS_BOUNDARY_CONFIRMATION_SCREEN(26),
    SFS_LONG_PRESS_HOME_TO_RECENTER(27),
    SFS_POWER_CTRL_WIFI_ENABLE(28),
    SFS_WIFI_DISABLE(29),
    SFS_SIX_DOF_SWITCH(30),
    SFS_INVERSE_DISPERSION(31),
    SFS_LOGCAT(32),
    SFS_PSENSOR(33),
    SFS_SYSTEM_UPDATE_OTA(34),
    SFS_SYSTEM_UPDATE_APP(35),
    SFS_SHORTCUT_SHOW_WLAN_UI(36),
    SFS_SHORTCUT_SHOW_BOUNDARY_UI(37),
    SFS_SHORTCUT_SHOW_BLUETOOTH_UI(38),
    SFS_SHORTCUT_SHOW_CLEAN_TASK_UI(39),
    SFS_SHORTCUT_SHOW_IPD_ADJUSTMENT_UI(40),
    SFS_SHORTCUT_SHOW_POWER_UI(41),
    SFS_SHORTCUT_SHOW_EDIT_UI(42),
    SFS_BASIC_SETTING_APP_LIBRARY_UI(43),
    SFS_BASIC_SETTING_SHORTCUT_UI(44),
    SFS_LED_FLASHING_WHEN_SCREEN_OFF(45),
    SFS_BASIC_SETTING_CUSTOMIZE_SETTING_UI(46),
    SFS_BASIC_SETTING_SHOW_APP_QUIT_CONFIRM_DIALOG(47),
    SFS_BASIC_SETTING_KILL_BACKGROUND_VR_APP(48),
    SFS_BASIC_SETTING_SHOW_CAST_NOTIFICATION(49),
    SFS_AUTOMATIC_IPD(50),
    SFS_QUICK_SEETHROUGH_MODE(51),
    SFS_HIGN_REFERSH_MODE(52),
    SFS_SEETHROUGH_APP_KEEP_RUNNING(53),
    SFS_OUTDOOR_TRACKING_ENHANCEMENT(54),
    SFS_AUTOIPD_AUTO_COMFIRM(55),
    SFS_LAUNCH_AUTOIPD_IF_GLASSES_WEARED(56),
    SFS_GESTURE_RECOGNITION_HOME_ENABLE(57),
    SFS_GESTURE_RECOGNITION_RESET_ENABLE(58),
    SFS_AUTO_COPY_FILES_FROM_USB_DEVICE(59),
    SFS_WIFI_P2P_AUTO_CONNECT(60),
    SFS_LOCK_SCREEN_FILE_COPY_ENABLE(61),
    SFS_TRACKING_ENABLE_DYNAMIC_MARKER(62),
    SFS_ENABLE_3DOF_CONTROLLER_TRACKING(63),
    SFS_SYSTEM_VIBRATION_ENABLED(64),             // 系统震动开关
    SFS_BLUE_TOOTH(65),             // 系统蓝牙开关
    SFS_ENHANCED_VIDEO_QUALITY(66),
    SFS_GESTURE_RECOGNITION(67), // 手势识别
    SFS_BRIGHTNESS_AUTO_ADJUST(68), //亮度自动调节
    SFS_HIGH_CURRENT_OTG_MODE(69),
    SFS_BACKGROUND_APP_PLAY_AUDIO(70),
    SFS_NO_DISTURB_MODE(71),
    SFS_MONOCULAR_SCREENCAST(72),
    SFS_MONOCULAR_SCREEN_CAPTURE(73),
    SFS_STABILIZATION_FOR_RECORDING(74),
    SFS_HIDE_2D_APP_WHEN_GO_TO_HOME(75),
    SFS_CONTROLLER_VIBRATE(76),
    SFS_REFRESH_MODE(77), //刷新率
    SFS_SMART_AUDIO(78), //智能音控
    SFS_EYE_TRACK(79), //眼动追踪
    SFS_FACE_SIMULATE(80), //使用面部模拟表情
    SFS_ENABLE_MIC_WHEN_RECORD(81),
    SFS_KEEP_RECORD_WHEN_SCREEN_OFF(82), //灭屏进行录制不受限制
    SFS_CONTROLLER_TIP_VIBRATE(83),
    SFS_CONTROLLER_SEE_THROUGH(84),
    SFS_LOW_BORDER_HEIGHT(85), //低边界高度
    SFS_FAST_MOVE_TIP(86), // 快速移动提示
    SFS_WIRELESS_USB_ADB(87),
    SFS_SYSTEM_AUTO_UPDATE(88),             // 系统自动升级
    SFS_USB_TETHERING(89),
    SFS_REAL_TIME_RESPONSE_HMD_BACK_KEY_IN_VR_APP(90),
    SFS_RETRIEVE_MAP_BY_MARKER_FIRST(91),
    SFS_CONTROLLER_STILL(92),
    SFS_SHORTCUT_SHOW_PERFORMANCE_UI(93),
    SFS_BATTERY_STATUS_DISPLAY(94),
    SFS_QUICK_RELOCATION(95),
    /**
     * A new constant belongs just above this line with index 96; any other index, or inserting it
     * earlier, breaks the values()[index] lookup in CREATOR.
     */
    ;


    /**
     * The int written to the Parcel; for this enum it equals ordinal() for every constant.
     */
    private int index;

    PBS_SystemFunctionSwitchEnum(int index) {
        this.index = index;
    }

    PBS_SystemFunctionSwitchEnum(Parcel in) {
        this.index = in.readInt();
    }

    public static final Creator<PBS_SystemFunctionSwitchEnum> CREATOR = new Creator<PBS_SystemFunctionSwitchEnum>() {
        @Override
        public PBS_SystemFunctionSwitchEnum createFromParcel(Parcel source) {
            // Reading 30 gives SFS_SIX_DOF_SWITCH; anything below 0 or above 95 throws
            // ArrayIndexOutOfBoundsException.
            return values()[source.readInt()];
        }

        @Override
        public PBS_SystemFunctionSwitchEnum[] newArray(int size) {
            return new PBS_SystemFunctionSwitchEnum[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the index, so the reading side must have the same constant order to decode
        // it to the same function.
        dest.writeInt(index);
    }

    public void readFromParcel(Parcel in) {
        index = in.readInt();
    }

    /**
     * Returns the numeric code, e.g. 95 for SFS_QUICK_RELOCATION.
     */
    public int getIndex() {
        return index;
    }
}
