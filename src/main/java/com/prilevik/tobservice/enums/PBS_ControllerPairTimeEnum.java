/*
 * Names a controller pairing wait, and passes it through parcels as one int.
 */
package com.prilevik.tobservice.enums;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How long the headset waits for a controller to pair. The index is the ordinal.
 */
public enum PBS_ControllerPairTimeEnum implements Parcelable {
    SHORT(0),
    MEDIUM(1),
    LONG(2),
    ;
    private int index;


    PBS_ControllerPairTimeEnum(int index) {
        this.index = index;
    }

    public static final Creator<PBS_ControllerPairTimeEnum> CREATOR = new Creator<PBS_ControllerPairTimeEnum>() {
        @Override
        public PBS_ControllerPairTimeEnum createFromParcel(Parcel source) {
            // The int is an array position, so LONG is written as 2 and read back as values()[2],
            // which is LONG. This holds only while the indexes stay 0, 1, 2 in declaration order;
            // any other int throws ArrayIndexOutOfBoundsException.
            return PBS_ControllerPairTimeEnum.values()[source.readInt()];
        }

        @Override
        public PBS_ControllerPairTimeEnum[] newArray(int size) {
            return new PBS_ControllerPairTimeEnum[size];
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
