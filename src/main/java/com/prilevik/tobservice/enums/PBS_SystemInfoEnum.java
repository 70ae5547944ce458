/*
 * Defines 23 device information items as a Parcelable enum with indexes 0 to 22 matching
 * declaration order. writeToParcel sends the index and CREATOR rebuilds the constant via
 * values()[index], so the order of the constants is part of the Parcel format.
 */
package com.prilevik.tobservice.enums;

import android.os.Parcel;
import android.os.Parcelable;

public enum PBS_SystemInfoEnum implements Parcelable {
    ELECTRIC_QUANTITY(0),
    PUI_VERSION(1),
    EQUIPMENT_MODEL(2),
    EQUIPMENT_SN(3),
    CUSTOMER_SN(4),
    INTERNAL_STORAGE_SPACE_OF_THE_DEVICE(5),
    DEVICE_BLUETOOTH_STATUS(6),
    BLUETOOTH_NAME_CONNECTED(7),
    BLUETOOTH_MAC_ADDRESS(8),
    DEVICE_WIFI_STATUS(9),
    WIFI_NAME_CONNECTED(10),
    WLAN_MAC_ADDRESS(11),
    DEVICE_IP(12),
    CHARGING_STATUS(13),
    DEVICE_KEY(14),
    BLUETOOTH_INFO_DEVICE(15),
    BLUETOOTH_INFO_CONNECTED(16),
    CAMERA_TEMPERATURE_CELSIUS(17),
    CAMERA_TEMPERATURE_FAHRENHEIT(18),
    LARGESPACE_MAP_INFO(19),
    CURRENT_CHARGING_PROTOCOL(20), // 当前充电协议
    USB_PWOER_MAX(21),
    HMD_POSITION_AND_ORIENTATION(22),
    /**
     * A new item must be appended just above this line with the next index, 23, to keep index
     * equal to ordinal.
     */
    ;
    private int index;


    PBS_SystemInfoEnum(int index) {
        this.index = index;
    }

    PBS_SystemInfoEnum(Parcel in) {
        this.index = in.readInt();
    }

    public static final Creator<PBS_SystemInfoEnum> CREATOR = new Creator<PBS_SystemInfoEnum>() {
        @Override
        public PBS_SystemInfoEnum createFromParcel(Parcel source) {
            // Reading 13 gives CHARGING_STATUS; a number outside 0 to 22 throws
            // ArrayIndexOutOfBoundsException.
            return values()[source.readInt()];
        }

        @Override
        public PBS_SystemInfoEnum[] newArray(int size) {
            return new PBS_SystemInfoEnum[size];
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
