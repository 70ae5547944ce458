/*
 * Holds a calendar date with hour and minute as a JSON message, with keys fixed by the private
 * TAG_ constants. content serializes through Gson, and the nested parser reads the same keys back.
 */
package com.prilevik.tobservice.model;

import com.prilevik.tobservice.annotation.MessageEntity;
import com.prilevik.tobservice.interfaces.IParser;
import com.prilevik.tobservice.interfaces.JsonMessage;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.google.gson.annotations.SerializedName;

@MessageEntity(name = TimingOnOffTimeModel.NAME, parser = TimingOnOffTimeModel.Parser.class)
public final class TimingOnOffTimeModel implements JsonMessage {

    @SerializedName(TimingOnOffTimeModel.TAG_YEAR)
    public int year;

    @SerializedName(TimingOnOffTimeModel.TAG_MONTH)
    public int month;

    @SerializedName(TimingOnOffTimeModel.TAG_DAY)
    public int day;

    @SerializedName(TimingOnOffTimeModel.TAG_HOUR)
    public int hour;

    @SerializedName(TimingOnOffTimeModel.TAG_MINUTE)
    public int minute;


    /**
     * Stores the values as given, without range checks.
     */
    public TimingOnOffTimeModel(int year, int month, int day, int hour, int minute) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
    }

    /**
     * Produces five numeric keys; for example hour 7 and minute 30 appear as "hour":7 and
     * "minute":30.
     */
    @Override
    public JsonObject content() {
        return new Gson().toJsonTree(this).getAsJsonObject();
    }

    public static final String NAME = "TimingOnOffTimeModel";
    /**
     * These are only needed inside the annotations above. Changing one renames that field's JSON
     * key for both writing and parsing.
     */
    private static final String TAG_YEAR = "year";
    private static final String TAG_MONTH = "month";
    private static final String TAG_DAY = "day";
    private static final String TAG_HOUR = "hour";
    private static final String TAG_MINUTE = "minute";

    /**
     * 解析器
     */
    public static class Parser implements IParser<TimingOnOffTimeModel> {

        /**
         * No no-argument constructor exists, so Gson allocates the object without running the
         * constructor, and any missing key leaves its field at 0.
         */
        @Override
        public TimingOnOffTimeModel parseContent(JsonObject cnt) {
            return new Gson().fromJson(cnt, TimingOnOffTimeModel.class);
        }
    }
}
