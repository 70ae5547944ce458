/*
 * Defines the two USB configuration modes, MTP and CHARGE, as a Parcelable enum whose index 0 or 1
 * equals its ordinal, so CREATOR decodes with values()[index].
 */
package com.prilevik.tobservice.enums;

import android.os.Parcel;
import android.os.Parcelable;

public enum PBS_USBConfigModeEnum implements Parcelable {
    MTP(0),
    CHARGE(1),
    ;
    private int index;


    PBS_USBConfigModeEnum(int index) {
        this.index = index;
    }

    PBS_USBConfigModeEnum(Parcel in) {
        this.index = in.readInt();
    }

    public static final Creator<PBS_USBConfigModeEnum> CREATOR = new Creator<PBS_USBConfigModeEnum>() {
        @Override
        public PBS_USBConfigModeEnum createFromParcel(Parcel source) {
            // Reading 1 yields CHARGE; anything other than 0 or 1 throws
            // ArrayIndexOutOfBoundsException.
            return PBS_USBConfigModeEnum.values()[source.readInt()];
        }

        @Override
        public PBS_USBConfigModeEnum[] newArray(int size) {
            return new PBS_USBConfigModeEnum[size];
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

    /**
     * Returns 0 for MTP and 1 for CHARGE, the same int that is sent over the Parcel.
     */
    public int getIndex() {
        return index;
    }
}
