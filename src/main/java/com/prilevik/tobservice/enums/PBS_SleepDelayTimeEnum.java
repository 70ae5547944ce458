/*
 * Lists the sleep delay choices as Parcelable enum constants whose index is the delay value, with
 * -1 for NEVER; the first three are deprecated but still round-trip. writeToParcel writes the
 * value and CREATOR maps it back with a switch, since values such as 1800 are not positions in
 * values().
 */
package com.prilevik.tobservice.enums;

import android.os.Parcel;
import android.os.Parcelable;

public enum PBS_SleepDelayTimeEnum implements Parcelable {
    @Deprecated
    FIFTEEN(15),
    @Deprecated
    THIRTY(30),
    @Deprecated
    SIXTY(60),
    THREE_HUNDRED(300),
    SIX_HUNDRED(600),
    ONE_THOUSAND_AND_EIGHT_HUNDRED(1800),
    NEVER(-1),
    ;
    private int index;


    PBS_SleepDelayTimeEnum(int index) {
        this.index = index;
    }

    PBS_SleepDelayTimeEnum(Parcel in) {
        this.index = in.readInt();
    }

    public static final Parcelable.Creator<PBS_SleepDelayTimeEnum> CREATOR = new Parcelable.Creator<PBS_SleepDelayTimeEnum>() {
        @Override
        public PBS_SleepDelayTimeEnum createFromParcel(Parcel source) {
            // FIFTEEN is the fallback, so an unmatched number such as 120 yields this deprecated
            // constant rather than an error.
            PBS_SleepDelayTimeEnum mPBS_SleepDelayTimeEnum = FIFTEEN;
            switch (source.readInt()) {
                case 15:
                    mPBS_SleepDelayTimeEnum = FIFTEEN;
                    break;
                case 30:
                    mPBS_SleepDelayTimeEnum = THIRTY;
                    break;
                case 60:
                    mPBS_SleepDelayTimeEnum = SIXTY;
                    break;
                case 300:
                    mPBS_SleepDelayTimeEnum = THREE_HUNDRED;
                    break;
                case 600:
                    mPBS_SleepDelayTimeEnum = SIX_HUNDRED;
                    break;
                // 1800 maps to ONE_THOUSAND_AND_EIGHT_HUNDRED, the largest finite value in the
                // list.
                case 1800:
                    mPBS_SleepDelayTimeEnum = ONE_THOUSAND_AND_EIGHT_HUNDRED;
                    break;
                case -1:
                    mPBS_SleepDelayTimeEnum = NEVER;
                    break;
            }
            return mPBS_SleepDelayTimeEnum;
        }

        @Override
        public PBS_SleepDelayTimeEnum[] newArray(int size) {
            return new PBS_SleepDelayTimeEnum[size];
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
     * Returns the delay value, e.g. 600 for SIX_HUNDRED, which is the int that crosses the Parcel.
     */
    public int getIndex() {
        return index;
    }
}
