/*
 * Represents an on/off choice as a Parcelable enum in which S_ON carries 0 and S_OFF carries 1;
 * those ints are what writeToParcel sends and getIndex returns.
 */
package com.prilevik.tobservice.enums;

import android.os.Parcel;
import android.os.Parcelable;

public enum PBS_SwitchEnum implements Parcelable {
    S_ON(0),
    S_OFF(1),
    ;
    private int index;


    PBS_SwitchEnum(int index) {
        this.index = index;
    }

    PBS_SwitchEnum(Parcel in) {
        this.index = in.readInt();
    }

    public static final Creator<PBS_SwitchEnum> CREATOR = new Creator<PBS_SwitchEnum>() {
        @Override
        public PBS_SwitchEnum createFromParcel(Parcel source) {
            // The int doubles as the ordinal, so 0 gives S_ON and 1 gives S_OFF; any other number
            // throws ArrayIndexOutOfBoundsException.
            return PBS_SwitchEnum.values()[source.readInt()];
        }

        @Override
        public PBS_SwitchEnum[] newArray(int size) {
            return new PBS_SwitchEnum[size];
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
