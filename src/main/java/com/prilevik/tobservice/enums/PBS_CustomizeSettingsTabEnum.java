package com.prilevik.tobservice.enums;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tab of the system settings that can be shown or hidden; the same tabs, in the same
 * order, as model.CustomizeSettingsTab. The index is the ordinal.
 */
public enum PBS_CustomizeSettingsTabEnum implements Parcelable {
    CUSTOMIZE_SETTINGS_TAB_WLAN(0),
    CUSTOMIZE_SETTINGS_TAB_CONTROLLER(1),
    CUSTOMIZE_SETTINGS_TAB_BLUETOOTH(2),
    CUSTOMIZE_SETTINGS_TAB_DISPLAY(3),
    CUSTOMIZE_SETTINGS_TAB_LAB(4),
    CUSTOMIZE_SETTINGS_TAB_GENERAL_LOCKSCREEN(5),
    CUSTOMIZE_SETTINGS_TAB_GENERAL_FACTORY_RESET(6),
    ;
    private int index;


    PBS_CustomizeSettingsTabEnum(int index) {
        this.index = index;
    }

    public static final Creator<PBS_CustomizeSettingsTabEnum> CREATOR = new Creator<PBS_CustomizeSettingsTabEnum>() {
        @Override
        public PBS_CustomizeSettingsTabEnum createFromParcel(Parcel source) {
            return PBS_CustomizeSettingsTabEnum.values()[source.readInt()];
        }

        @Override
        public PBS_CustomizeSettingsTabEnum[] newArray(int size) {
            return new PBS_CustomizeSettingsTabEnum[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
    }

    public int getIndex() {
        return index;
    }
}
