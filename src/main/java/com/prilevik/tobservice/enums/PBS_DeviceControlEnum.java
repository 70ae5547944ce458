/*
 * Names a power command for the device, reboot or shutdown, that travels over binder as one int.
 */
package com.prilevik.tobservice.enums;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the device is told to do: reboot or shut down. The index is the ordinal.
 */
public enum PBS_DeviceControlEnum implements Parcelable {
    DEVICE_CONTROL_REBOOT(0),
    DEVICE_CONTROL_SHUTDOWN(1),
    ;
    private int index;


    PBS_DeviceControlEnum(int index) {
        this.index = index;
    }

    public static final Creator<PBS_DeviceControlEnum> CREATOR = new Creator<PBS_DeviceControlEnum>() {
        @Override
        public PBS_DeviceControlEnum createFromParcel(Parcel source) {
            // Looks the entry up by position in values(). A new entry must therefore take the next
            // index in declaration order, or the round trip returns the wrong command; an int
            // other than 0 or 1 throws ArrayIndexOutOfBoundsException.
            return PBS_DeviceControlEnum.values()[source.readInt()];
        }

        @Override
        public PBS_DeviceControlEnum[] newArray(int size) {
            return new PBS_DeviceControlEnum[size];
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
