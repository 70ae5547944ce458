/*
 * Defines three keys, enter, back and volume, as a Parcelable enum whose index 0 to 2 equals its
 * ordinal, so CREATOR decodes with values()[index].
 */
package com.prilevik.tobservice.enums;

import android.os.Parcel;
import android.os.Parcelable;

public enum PBS_SystemKeyEnum implements Parcelable {
    ENTER_KEY(0),
    BACK_KEY(1),
    VOLUME_KEY(2),
    ;
    /**
     * The index that writeToParcel writes to the Parcel and getIndex returns.
     */
    private int index;


    PBS_SystemKeyEnum(int index) {
        this.index = index;
    }

    PBS_SystemKeyEnum(Parcel in) {
        this.index = in.readInt();
    }

    public static final Creator<PBS_SystemKeyEnum> CREATOR = new Creator<PBS_SystemKeyEnum>() {
        @Override
        public PBS_SystemKeyEnum createFromParcel(Parcel source) {
            // Reading 1 gives BACK_KEY; 3 or a negative number throws
            // ArrayIndexOutOfBoundsException.
            return PBS_SystemKeyEnum.values()[source.readInt()];
        }

        @Override
        public PBS_SystemKeyEnum[] newArray(int size) {
            return new PBS_SystemKeyEnum[size];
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
