/*
 * Carries one Wi-Fi display entry across binder calls: its address, its name and a connected flag,
 * always written and read in that order. It also renders itself as a short text.
 */
package com.prilevik.tobservice.enums;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Wi-Fi display (cast receiver) as the service reports it: its address, its name, and whether
 * it is the connected one.
 */
public class PBS_WifiDisplayModel implements Parcelable {
    public String deviceAddress;
    public String deviceName;
    public boolean connected;

    /**
     * Leaves connected false; only the parcel constructor or a direct write to the field sets it.
     */
    public PBS_WifiDisplayModel(String deviceAddress, String deviceName) {
        this.deviceAddress = deviceAddress;
        this.deviceName = deviceName;
    }

    /**
     * Must read the fields in the same order that writeToParcel writes them. The flag travels as
     * an int, and any nonzero value reads back as true.
     */
    protected PBS_WifiDisplayModel(Parcel in) {
        deviceAddress = in.readString();
        deviceName = in.readString();
        connected = in.readInt() != 0;
    }

    public static final Creator<PBS_WifiDisplayModel> CREATOR = new Creator<PBS_WifiDisplayModel>() {
        @Override
        public PBS_WifiDisplayModel createFromParcel(Parcel in) {
            return new PBS_WifiDisplayModel(in);
        }

        @Override
        public PBS_WifiDisplayModel[] newArray(int size) {
            return new PBS_WifiDisplayModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceAddress);
        dest.writeString(deviceName);
        dest.writeInt(connected ? 1 : 0);
    }

    @Override
    public String toString() {
        // With name Tv and address a1 this gives Tv(a1, connected) when connected and Tv(a1)
        // otherwise; a null field prints as null.
        return deviceName + "(" + deviceAddress + (connected ? ", connected)" : ")");
    }
}
