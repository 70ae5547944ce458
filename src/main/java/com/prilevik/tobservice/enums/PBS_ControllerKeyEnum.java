/*
 * Names a controller key whose use can be switched on or off, and carries it across binder calls
 * as a single int.
 */
package com.prilevik.tobservice.enums;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A controller key whose use can be switched on or off. The index is the ordinal.
 */
public enum PBS_ControllerKeyEnum implements Parcelable {
    HOME(0),
    APP(1),
    TRIGGER(2),
    ;
    private int index;


    PBS_ControllerKeyEnum(int index) {
        this.index = index;
    }

    public static final Creator<PBS_ControllerKeyEnum> CREATOR = new Creator<PBS_ControllerKeyEnum>() {
        @Override
        public PBS_ControllerKeyEnum createFromParcel(Parcel source) {
            // Reads back the int that writeToParcel wrote and uses it as a position in values().
            // This is right only while each index equals its ordinal; a value outside 0 to 2
            // throws ArrayIndexOutOfBoundsException.
            return PBS_ControllerKeyEnum.values()[source.readInt()];
        }

        @Override
        public PBS_ControllerKeyEnum[] newArray(int size) {
            return new PBS_ControllerKeyEnum[size];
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
