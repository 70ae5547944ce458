/*
 * Names one value a casting option or status can take: on or off, a quality level, or idle or
 * casting. It travels through parcels as its index.
 */
package com.prilevik.tobservice.enums;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The value of a casting option or status. The index is the ordinal.
 */
public enum PBS_PICOCastOptionValueEnum implements Parcelable {
    DISABLE(0),
    ENABLE(1),
    LEVEL_LOW(2),
    LEVEL_MIDDLE(3),
    LEVEL_HIGH(4),
    STATUS_IDLE(5),
    STATUS_CASTING(6),
    ;
    private int index;


    PBS_PICOCastOptionValueEnum(int index) {
        this.index = index;
    }

    public static final Creator<PBS_PICOCastOptionValueEnum> CREATOR = new Creator<PBS_PICOCastOptionValueEnum>() {
        @Override
        public PBS_PICOCastOptionValueEnum createFromParcel(Parcel source) {
            // Decoding indexes values() with the int written by writeToParcel, so LEVEL_HIGH goes
            // out as 4 and returns as values()[4]. The indexes must stay equal to the ordinals, 0
            // to 6; any other int throws ArrayIndexOutOfBoundsException.
            return PBS_PICOCastOptionValueEnum.values()[source.readInt()];
        }

        @Override
        public PBS_PICOCastOptionValueEnum[] newArray(int size) {
            return new PBS_PICOCastOptionValueEnum[size];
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
