/*
 * Parcelable holder for a single media-format setting, a bitrate, passed between processes as one
 * int.
 */
package com.prilevik.tobservice.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PicoCastMediaFormat implements Parcelable {

    /**
     * Stays -1 unless set by the caller or read from a Parcel.
     */
    public int bitrate = -1;//MEDIA_FORMAT_BITRATE

    public PicoCastMediaFormat() {

    }

    /**
     * Reads the single int written by writeToParcel; any new field must be written and read in the
     * same order on both sides.
     */
    protected PicoCastMediaFormat(Parcel in) {
        bitrate = in.readInt();
    }

    public static final Creator<PicoCastMediaFormat> CREATOR = new Creator<PicoCastMediaFormat>() {
        @Override
        public PicoCastMediaFormat createFromParcel(Parcel in) {
            return new PicoCastMediaFormat(in);
        }

        @Override
        public PicoCastMediaFormat[] newArray(int size) {
            return new PicoCastMediaFormat[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bitrate);
    }
}
