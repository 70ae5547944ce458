/*
 * Defines seven settings items as a Parcelable enum whose index runs 0 to 6 in declaration order.
 * Because index equals ordinal, CREATOR can rebuild a constant by indexing values() with the int
 * that writeToParcel wrote.
 */
package com.prilevik.tobservice.enums;

import android.os.Parcel;
import android.os.Parcelable;

public enum PBS_StartVRSettingsEnum implements Parcelable {
    START_VR_SETTINGS_ITEM_WIFI(0), // wifi
    START_VR_SETTINGS_ITEM_BLUETOOTH(1),// 蓝牙
    START_VR_SETTINGS_ITEM_CONTROLLER(2), // 手柄配对
    START_VR_SETTINGS_ITEM_LAB(3),
    START_VR_SETTINGS_ITEM_BRIGHTNESS(4), // VR显示
    START_VR_SETTINGS_ITEM_GENERAL(5),// 系统常规设置
    START_VR_SETTINGS_ITEM_NOTIFICATION(6),// 通知
    ;
    /**
     * Index sent over the Parcel; a constant added out of order would no longer match its ordinal
     * and CREATOR would decode the wrong item.
     */
    private int index;

    PBS_StartVRSettingsEnum(int index) {
        this.index = index;
    }

    PBS_StartVRSettingsEnum(Parcel in) {
        this.index = in.readInt();
    }

    public static final Parcelable.Creator<PBS_StartVRSettingsEnum> CREATOR = new Parcelable.Creator<PBS_StartVRSettingsEnum>() {
        @Override
        public PBS_StartVRSettingsEnum createFromParcel(Parcel source) {
            // Reading 4 yields START_VR_SETTINGS_ITEM_BRIGHTNESS; a negative number or one above 6
            // throws ArrayIndexOutOfBoundsException.
            return PBS_StartVRSettingsEnum.values()[source.readInt()];
        }

        @Override
        public PBS_StartVRSettingsEnum[] newArray(int size) {
            return new PBS_StartVRSettingsEnum[size];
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

    public void readFromParcel(Parcel in) {
        index = in.readInt();
    }

    public int getIndex() {
        return index;
    }
}
