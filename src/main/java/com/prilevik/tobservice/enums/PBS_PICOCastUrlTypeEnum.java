/*
 * Names which kind of casting address is requested, and passes it through parcels as its index.
 */
package com.prilevik.tobservice.enums;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which casting address is asked for. The index is the ordinal.
 */
public enum PBS_PICOCastUrlTypeEnum implements Parcelable {
    NORMAL_URL(0),
    NO_CONFIRM_URL(1),
    RTMP_URL(2),
    ;
    private int index;


    PBS_PICOCastUrlTypeEnum(int index) {
        this.index = index;
    }

    public static final Creator<PBS_PICOCastUrlTypeEnum> CREATOR = new Creator<PBS_PICOCastUrlTypeEnum>() {
        @Override
        public PBS_PICOCastUrlTypeEnum createFromParcel(Parcel source) {
            // The int read here is used as a position in values(), so RTMP_URL goes out as 2 and
            // comes back as values()[2]. This breaks if an index stops matching its ordinal, and
            // an int outside 0 to 2 throws ArrayIndexOutOfBoundsException.
            return PBS_PICOCastUrlTypeEnum.values()[source.readInt()];
        }

        @Override
        public PBS_PICOCastUrlTypeEnum[] newArray(int size) {
            return new PBS_PICOCastUrlTypeEnum[size];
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
