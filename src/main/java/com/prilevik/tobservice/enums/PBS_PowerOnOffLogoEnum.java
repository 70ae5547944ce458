/*
 * Defines the power-on logo, power-on animation and power-off animation choices as a Parcelable
 * enum whose index equals its declaration position. writeToParcel sends that index, and CREATOR
 * turns it back into a constant by indexing values().
 */
package com.prilevik.tobservice.enums;

import android.os.Parcel;
import android.os.Parcelable;

public enum PBS_PowerOnOffLogoEnum implements Parcelable {
    PLPowerOnLogo(0),
    PLPowerOnAnimation(1),
    PLPowerOffAnimation(2),
    ;
    private int index;


    PBS_PowerOnOffLogoEnum(int index) {
        this.index = index;
    }

    PBS_PowerOnOffLogoEnum(Parcel in) {
        this.index = in.readInt();
    }

    public static final Creator<PBS_PowerOnOffLogoEnum> CREATOR = new Creator<PBS_PowerOnOffLogoEnum>() {
        @Override
        public PBS_PowerOnOffLogoEnum createFromParcel(Parcel source) {
            // Index equals ordinal, so reading 1 gives PLPowerOnAnimation; any number outside 0 to
            // 2 throws ArrayIndexOutOfBoundsException.
            return PBS_PowerOnOffLogoEnum.values()[source.readInt()];
        }

        @Override
        public PBS_PowerOnOffLogoEnum[] newArray(int size) {
            return new PBS_PowerOnOffLogoEnum[size];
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
