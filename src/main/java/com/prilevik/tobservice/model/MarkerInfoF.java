/*
 * Mirrors MarkerInfo, but with reserve as floats instead of ints, and is built through convert.
 * Each int in reserve is taken as the raw IEEE 754 bit pattern of a float rather than converted by
 * value, so the float array keeps the exact bits of the int array. The array form converts element
 * by element, and every converted marker is written to the debug log.
 */
package com.prilevik.tobservice.model;

import android.util.Log;

import java.util.Arrays;

import com.google.gson.Gson;

public class MarkerInfoF {

    private static final String TAG = "MarkerInfoF";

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
     * Same length as the source int array, or null when the source is null.
     */
    public float[] reserve;  // 预留

    /**
     * Scalar fields are copied one to one. Reserve values are reinterpreted bitwise, so for
     * example an int of 0x3F800000 becomes 1.0f, not 1065353216.0f.
     */
    public static MarkerInfoF convert(MarkerInfo info) {
        MarkerInfoF infoF = new MarkerInfoF();
        infoF.posX=info.posX;
        infoF.posY=info.posY;
        infoF.posZ=info.posZ;
        infoF.rotationW=info.rotationW;
        infoF.rotationX=info.rotationX;
        infoF.rotationY=info.rotationY;
        infoF.rotationZ=info.rotationZ;
        infoF.validFlag=info.validFlag;
        infoF.markerType=info.markerType;
        infoF.iMarkerId=info.iMarkerId;
        infoF.dTimestamp=info.dTimestamp;
        // info must be non-null; a null info.reserve leaves infoF.reserve null.
        infoF.reserve=info.reserve==null ? null : new float[info.reserve.length];
        // The null test is part of the loop condition, so a null source array skips the loop
        // entirely instead of indexing into a null target.
        for (int i = 0; info.reserve != null && i < info.reserve.length; i++) {
            int it = info.reserve[i];
            infoF.reserve[i]=Float.intBitsToFloat(it);
        }
        // Logs one line per converted marker, so converting a large array writes one line per
        // element.
        Log.d(TAG, infoF.toString());
        return infoF;
    }


    /**
     * A null array gives null, and an empty array gives an empty array. Each element goes through
     * the single-marker convert, so a null element throws there.
     */
    public static MarkerInfoF[] convert(MarkerInfo[] infos){
        if(infos==null)return null;
        MarkerInfoF[] infoFS=new MarkerInfoF[infos.length];
        for (int i = 0; i < infos.length; i++) {
            MarkerInfo info = infos[i];
            infoFS[i]=convert(info);
        }
        return infoFS;
    }


    /**
     * Gson serializes reserve as a JSON array of floats.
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
}
