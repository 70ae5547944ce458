/*
 * Names the action a home key press triggers, and sends it through parcels as its index.
 */
package com.prilevik.tobservice.enums;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The function a home key press runs. The index is the ordinal.
 */
public enum PBS_HomeFunctionEnum implements Parcelable {
    DEFAULT(0),
    BACK(1),
    RECENTER(2),
    OPEN_APP(3),
    DISABLED(4),
    ;
    private int index;


    PBS_HomeFunctionEnum(int index) {
        this.index = index;
    }

    public static final Creator<PBS_HomeFunctionEnum> CREATOR = new Creator<PBS_HomeFunctionEnum>() {
        @Override
        public PBS_HomeFunctionEnum createFromParcel(Parcel source) {
            // values() is indexed with the int from the parcel, so OPEN_APP goes out as 3 and
            // comes back as values()[3]. Reordering or renumbering the entries breaks this, and an
            // int outside 0 to 4 throws ArrayIndexOutOfBoundsException.
            return PBS_HomeFunctionEnum.values()[source.readInt()];
        }

        @Override
        public PBS_HomeFunctionEnum[] newArray(int size) {
            return new PBS_HomeFunctionEnum[size];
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
