/*
 * Names a kind of home key press, single, double or long, and sends it through parcels as its
 * index.
 */
package com.prilevik.tobservice.enums;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A press of the home key that can be given a function. The index is the ordinal.
 */
public enum PBS_HomeEventEnum implements Parcelable {
    SINGLE_CLICK(0),
    DOUBLE_CLICK(1),
    LONG_PRESS(2),
    ;
    private int index;


    PBS_HomeEventEnum(int index) {
        this.index = index;
    }

    public static final Creator<PBS_HomeEventEnum> CREATOR = new Creator<PBS_HomeEventEnum>() {
        @Override
        public PBS_HomeEventEnum createFromParcel(Parcel source) {
            // Indexing values() with the parcelled int turns 1 back into DOUBLE_CLICK. That works
            // only while indexes match ordinals; an int outside 0 to 2 throws
            // ArrayIndexOutOfBoundsException.
            return PBS_HomeEventEnum.values()[source.readInt()];
        }

        @Override
        public PBS_HomeEventEnum[] newArray(int size) {
            return new PBS_HomeEventEnum[size];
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
