/*
 * Lists the screen-off delay choices as Parcelable enum constants whose index is the delay value
 * itself, with -1 for NEVER. writeToParcel writes that value and CREATOR maps it back through an
 * explicit switch, because these values are not positions and values()[n] would not find them.
 */
package com.prilevik.tobservice.enums;

import android.os.Parcel;
import android.os.Parcelable;

public enum PBS_ScreenOffDelayTimeEnum implements Parcelable {
    THREE(3),
    TEN(10),
    THIRTY(30),
    SIXTY(60),
    THREE_HUNDRED(300),
    SIX_HUNDRED(600),
    NEVER(-1),
    ;
    /**
     * Holds the delay value that is written to the Parcel and matched by the switch in CREATOR.
     */
    private int index;


    PBS_ScreenOffDelayTimeEnum(int index) {
        this.index = index;
    }

    PBS_ScreenOffDelayTimeEnum(Parcel in) {
        this.index = in.readInt();
    }

    public static final Parcelable.Creator<PBS_ScreenOffDelayTimeEnum> CREATOR = new Parcelable.Creator<PBS_ScreenOffDelayTimeEnum>() {
        @Override
        public PBS_ScreenOffDelayTimeEnum createFromParcel(Parcel source) {
            // THREE is the fallback, so any number not matched below, such as 5, yields THREE
            // rather than an error.
            PBS_ScreenOffDelayTimeEnum mPBS_ScreenOffDelayTimeEnum = THREE;
            switch (source.readInt()) {
                case 3:
                    mPBS_ScreenOffDelayTimeEnum = THREE;
                    break;
                case 10:
                    mPBS_ScreenOffDelayTimeEnum = TEN;
                    break;
                case 30:
                    mPBS_ScreenOffDelayTimeEnum = THIRTY;
                    break;
                case 60:
                    mPBS_ScreenOffDelayTimeEnum = SIXTY;
                    break;
                case 300:
                    mPBS_ScreenOffDelayTimeEnum = THREE_HUNDRED;
                    break;
                case 600:
                    mPBS_ScreenOffDelayTimeEnum = SIX_HUNDRED;
                    break;
                // -1 is the value NEVER writes, so it round-trips back to NEVER.
                case -1:
                    mPBS_ScreenOffDelayTimeEnum = NEVER;
                    break;
            }
            return mPBS_ScreenOffDelayTimeEnum;
        }

        @Override
        public PBS_ScreenOffDelayTimeEnum[] newArray(int size) {
            return new PBS_ScreenOffDelayTimeEnum[size];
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

    /**
     * Returns the delay value rather than the ordinal, for example 300 for THREE_HUNDRED.
     */
    public int getIndex() {
        return index;
    }
}
