/*
 * Names the silent package operation to run, install or uninstall, carried through parcels as one
 * int.
 */
package com.prilevik.tobservice.enums;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What is done to a package: installed or uninstalled silently. The index is the ordinal.
 */
public enum PBS_PackageControlEnum implements Parcelable {
    PACKAGE_SILENCE_INSTALL(0),
    PACKAGE_SILENCE_UNINSTALL(1),
    ;
    private int index;


    PBS_PackageControlEnum(int index) {
        this.index = index;
    }

    public static final Creator<PBS_PackageControlEnum> CREATOR = new Creator<PBS_PackageControlEnum>() {
        @Override
        public PBS_PackageControlEnum createFromParcel(Parcel source) {
            // Turns the int back into an entry by position in values(): 0 gives
            // PACKAGE_SILENCE_INSTALL and 1 gives PACKAGE_SILENCE_UNINSTALL. An added entry has to
            // keep its index equal to its ordinal, and any other int throws
            // ArrayIndexOutOfBoundsException.
            return PBS_PackageControlEnum.values()[source.readInt()];
        }

        @Override
        public PBS_PackageControlEnum[] newArray(int size) {
            return new PBS_PackageControlEnum[size];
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
