/*
 * Names the casting setting or status being read or set, and sends it through parcels as its
 * index. The first three entries are options; STATUS is the cast state.
 */
package com.prilevik.tobservice.enums;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A casting option, or a status, that can be read or set. The index is the ordinal.
 */
public enum PBS_PICOCastOptionOrStatusEnum implements Parcelable {
    OPTION_RESOLUTION_LEVEL(0),
    OPTION_BITRATE_LEVEL(1),
    OPTION_AUDIO_ENABLE(2),
    STATUS(3),
    ;
    private int index;


    PBS_PICOCastOptionOrStatusEnum(int index) {
        this.index = index;
    }

    public static final Creator<PBS_PICOCastOptionOrStatusEnum> CREATOR = new Creator<PBS_PICOCastOptionOrStatusEnum>() {
        @Override
        public PBS_PICOCastOptionOrStatusEnum createFromParcel(Parcel source) {
            // The parcelled int picks an entry by position in values(), so STATUS is written as 3
            // and read back as values()[3]. The mapping depends on each index matching its
            // ordinal, and an int outside 0 to 3 throws ArrayIndexOutOfBoundsException.
            return PBS_PICOCastOptionOrStatusEnum.values()[source.readInt()];
        }

        @Override
        public PBS_PICOCastOptionOrStatusEnum[] newArray(int size) {
            return new PBS_PICOCastOptionOrStatusEnum[size];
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
