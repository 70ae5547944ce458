/*
 * Carries a year, month and day as a JSON message. content serializes the fields under their
 * serialized names, and the nested parser rebuilds a Date from the same shape.
 */
package com.prilevik.tobservice.model;

import com.prilevik.tobservice.annotation.MessageEntity;
import com.prilevik.tobservice.interfaces.IParser;
import com.prilevik.tobservice.interfaces.JsonMessage;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.google.gson.annotations.SerializedName;

/**
 * 日期
 */
@MessageEntity(name = Date.NAME, parser = Date.Parser.class)
public class Date implements JsonMessage {

    /**
     * 年
     */
    @SerializedName(value = "year")
    public int year;

    /**
     * 月
     */
    @SerializedName(value = "month")
    public int month;

    /**
     * 日
     */
    @SerializedName(value = "day")
    public int day;

    public Date(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public JsonObject content() {
        return new Gson().toJsonTree(this).getAsJsonObject();
    }

    public static final String NAME = "Date";

    /**
     * 解析器
     */
    public static class Parser implements IParser<Date> {

        /**
         * Gson maps keys by the serialized names. Date has no no-argument constructor, so Gson
         * allocates the object without running the constructor, and absent keys leave their fields
         * at 0.
         */
        @Override
        public Date parseContent(JsonObject cnt) {
            return new Gson().fromJson(cnt, Date.class);
        }
    }
}
