/*
 * Names the player's mode, one video or several, sent through parcels as its index.
 */
package com.prilevik.tobservice.enums;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How the kiosk player plays: one video or a list. The index is the ordinal.
 */
public enum PBS_VideoPlayMode implements Parcelable {
    SINGLE(0),
    MULTI(1),
    ;
    private int index;


    PBS_VideoPlayMode(int index) {
        this.index = index;
    }

    public static final Creator<PBS_VideoPlayMode> CREATOR = new Creator<PBS_VideoPlayMode>() {
        @Override
        public PBS_VideoPlayMode createFromParcel(Parcel source) {
            // The parcelled int indexes values(), so MULTI is written as 1 and read back as
            // values()[1]. Indexes must equal ordinals for this to work, and any int other than 0
            // or 1 throws ArrayIndexOutOfBoundsException.
            return PBS_VideoPlayMode.values()[source.readInt()];
        }

        @Override
        public PBS_VideoPlayMode[] newArray(int size) {
            return new PBS_VideoPlayMode[size];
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
