/*
 * Carries a time of day as hour, minute and second in a JSON message. content writes the keys
 * hourOfDay, minute and second, and the nested parser reads them back.
 */
package com.prilevik.tobservice.model;

import com.prilevik.tobservice.annotation.MessageEntity;
import com.prilevik.tobservice.interfaces.IParser;
import com.prilevik.tobservice.interfaces.JsonMessage;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.google.gson.annotations.SerializedName;

/**
 * 时间
 */
@MessageEntity(name = Time.NAME, parser = Time.Parser.class)
public class Time implements JsonMessage {

    /**
     * 小时（24小时制）
     */
    @SerializedName(value = "hourOfDay")
    public int hourOfDay;

    /**
     * 分
     */
    @SerializedName(value = "minute")
    public int minute;

    /**
     * 秒
     */
    @SerializedName(value = "second")
    public int second;

    /**
     * Values are stored as given, with no range check on hour, minute or second.
     */
    public Time(int hourOfDay, int minute, int second) {
        this.hourOfDay = hourOfDay;
        this.minute = minute;
        this.second = second;
    }

    @Override
    public JsonObject content() {
        return new Gson().toJsonTree(this).getAsJsonObject();
    }

    public static final String NAME = "Date";

    /**
     * 解析器
     */
    public static class Parser implements IParser<Time> {

        /**
         * There is no no-argument constructor, so Gson allocates the object directly and absent
         * keys leave fields at 0. For example {"hourOfDay":9} gives 9, 0, 0.
         */
        @Override
        public Time parseContent(JsonObject cnt) {
            return new Gson().fromJson(cnt, Time.class);
        }
    }
}
