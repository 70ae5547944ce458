/*
 * Turns a repeating timer setting (hour, minute and an int week value) into a JSON object and
 * back. The @MessageEntity annotation pairs the type with its NAME and with its nested Parser
 * class. content() and Parser both use Gson reflection on the same three fields, so a JSON object
 * from content() parses back to equal values.
 */
package com.prilevik.tobservice.model;

import com.prilevik.tobservice.annotation.MessageEntity;
import com.prilevik.tobservice.interfaces.IParser;
import com.prilevik.tobservice.interfaces.JsonMessage;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.google.gson.annotations.SerializedName;

/**
 * The repeating form of a timed power-on or power-off: a time of day and the week days it repeats
 * on, where TimingOnOffTimeModel gives one date.
 */
@MessageEntity(name = TimingOnOffTimeModelTwo.NAME, parser = TimingOnOffTimeModelTwo.Parser.class)
public final class TimingOnOffTimeModelTwo implements JsonMessage {

    @SerializedName("hour")
    public int hour;

    @SerializedName("minute")
    public int minute;

    @SerializedName("week")
    public int week;

    public TimingOnOffTimeModelTwo(int hour, int minute, int week) {
        this.hour = hour;
        this.minute = minute;
        this.week = week;
    }

    @Override
    public JsonObject content() {
        // Gson skips static fields, so NAME is left out; for example, (7, 30, 5) gives
        // {"hour":7,"minute":30,"week":5}.
        return new Gson().toJsonTree(this).getAsJsonObject();
    }

    public static final String NAME = "TimingOnOffTimeModelTwo";

    public static class Parser implements IParser<TimingOnOffTimeModelTwo> {

        @Override
        public TimingOnOffTimeModelTwo parseContent(JsonObject cnt) {
            // Gson sets the fields by reflection without calling the constructor, so a missing key
            // leaves that int at 0.
            return new Gson().fromJson(cnt, TimingOnOffTimeModelTwo.class);
        }
    }
}
