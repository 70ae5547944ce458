/*
 * Holds one tracked marker's position in meters, its orientation as a quaternion, flags, id and
 * timestamp, and moves it across Android process boundaries as a Parcelable. The Parcel
 * constructor and writeToParcel must read and write the same fields in the same order. A Parcel is
 * a plain sequence with no field names, so reordering one side shifts every later value. toJson
 * and toString give text forms of the same fields.
 */
package com.prilevik.tobservice.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import com.google.gson.Gson;

public class MarkerInfo implements Parcelable {
    public double posX;     // 在X轴上的实际的空间位置（单位M）
    public double posY;     // 在Y轴上的实际的空间位置（单位M）
    public double posZ;     // 在Z轴上的实际的空间位置（单位M）
    public double rotationW;            // 方向（四元数表示）
    public double rotationX;            // 方向（四元数表示）
    public double rotationY;            // 方向（四元数表示）
    public double rotationZ;            // 方向（四元数表示）
    public int validFlag; // 有效性标定
    public int markerType; // 标记类型
    public int iMarkerId;  // 标记的ID，多个标记时为1，2，3，4…
    public double dTimestamp; // 空间信息的时间戳 s
    /**
     * Carried as an int array; a null array round-trips through the Parcel as null.
     */
    public int[] reserve;  // 预留


    public MarkerInfo() {

    }

    /**
     * Read order mirrors writeToParcel exactly: seven doubles, three ints, one double, then the
     * int array.
     */
    protected MarkerInfo(Parcel in) {
        posX = in.readDouble();
        posY = in.readDouble();
        posZ = in.readDouble();
        rotationW = in.readDouble();
        rotationX = in.readDouble();
        rotationY = in.readDouble();
        rotationZ = in.readDouble();
        validFlag = in.readInt();
        markerType = in.readInt();
        iMarkerId = in.readInt();
        dTimestamp = in.readDouble();
        reserve = in.createIntArray();
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to size typed arrays when
     * unparcelling.
     */
    public static final Creator<MarkerInfo> CREATOR = new Creator<MarkerInfo>() {
        @Override
        public MarkerInfo createFromParcel(Parcel in) {
            return new MarkerInfo(in);
        }

        @Override
        public MarkerInfo[] newArray(int size) {
            return new MarkerInfo[size];
        }
    };

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gson writes every non-transient field under its Java name, with reserve as a JSON array.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }


    @Override
    public String toString() {
        return "MarkerInfo{" +
                "posX=" + posX +
                ", posY=" + posY +
                ", posZ=" + posZ +
                ", rotationW=" + rotationW +
                ", rotationX=" + rotationX +
                ", rotationY=" + rotationY +
                ", rotationZ=" + rotationZ +
                ", validFlag=" + validFlag +
                ", markerType=" + markerType +
                ", iMarkerId=" + iMarkerId +
                ", dTimestamp=" + dTimestamp +
                ", reserve=" + Arrays.toString(reserve) +
                '}';
    }

    /**
     * Any field added here must be read at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(posX);
        dest.writeDouble(posY);
        dest.writeDouble(posZ);
        dest.writeDouble(rotationW);
        dest.writeDouble(rotationX);
        dest.writeDouble(rotationY);
        dest.writeDouble(rotationZ);
        dest.writeInt(validFlag);
        dest.writeInt(markerType);
        dest.writeInt(iMarkerId);
        dest.writeDouble(dTimestamp);
        dest.writeIntArray(reserve);
    }
}
