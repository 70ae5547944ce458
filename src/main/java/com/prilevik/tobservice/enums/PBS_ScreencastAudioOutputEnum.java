/*
 * Defines the three screencast audio outputs, each with an index from 1 to 3, and converts between
 * index and constant for plain ints and for Parcels. getFromIndex and CREATOR both fall back to
 * AUDIO_SINK_TARGET for an unknown index, so neither lookup throws.
 */
package com.prilevik.tobservice.enums;

import android.os.Parcel;
import android.os.Parcelable;

public enum PBS_ScreencastAudioOutputEnum implements Parcelable {
    AUDIO_SINK(1),
    AUDIO_TARGET(2),
    AUDIO_SINK_TARGET(3),
    ;
    private int index;

    PBS_ScreencastAudioOutputEnum(int index) {
        this.index = index;
    }

    PBS_ScreencastAudioOutputEnum(Parcel in) {
        this.index = in.readInt();
    }

    /**
     * Scans values() in order for the first constant whose index matches; getFromIndex(2) returns
     * AUDIO_TARGET, while 0 or 4 fall through to AUDIO_SINK_TARGET.
     */
    public static PBS_ScreencastAudioOutputEnum getFromIndex(int index){
        for (int i = 0; i < values().length; i++) {
            if (values()[i].getIndex() == index){
                return values()[i];
            }
        }
        return AUDIO_SINK_TARGET;
    }

    public static final Creator<PBS_ScreencastAudioOutputEnum> CREATOR = new Creator<PBS_ScreencastAudioOutputEnum>() {
        @Override
        public PBS_ScreencastAudioOutputEnum createFromParcel(Parcel source) {
            // Index 3 has no case of its own and reaches AUDIO_SINK_TARGET through this default,
            // as does any unmatched number.
            PBS_ScreencastAudioOutputEnum mEnum = AUDIO_SINK_TARGET;
            switch (source.readInt()) {
                case 1:
                    mEnum = AUDIO_SINK;
                    break;
                case 2:
                    mEnum = AUDIO_TARGET;
                    break;
            }
            return mEnum;
        }

        @Override
        public PBS_ScreencastAudioOutputEnum[] newArray(int size) {
            return new PBS_ScreencastAudioOutputEnum[size];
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
