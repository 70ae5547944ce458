/*
 * Two-state on/off flag sent as {"value": 1} or {"value": 0}; the nested parser maps incoming JSON
 * back to a constant.
 */
package com.prilevik.tobservice.model;

import com.prilevik.tobservice.annotation.MessageEntity;
import com.prilevik.tobservice.interfaces.IParser;
import com.prilevik.tobservice.interfaces.JsonMessage;

import com.google.gson.JsonObject;

@MessageEntity(name = Switch.NAME, parser = Switch.SwitchParser.class)
public enum Switch implements JsonMessage {
    ON(1), OFF(0);

    private int value;

    Switch(int value) {
        this.value = value;
    }

    @Override
    public JsonObject content() {
        JsonObject json = new JsonObject();
        json.addProperty("value", this.value);
        return json;
    }

    /**
     * Compares the stored code rather than the constant, and returns a boxed Boolean that is never
     * null here.
     */
    public Boolean isOn() {
        return this.value == 1;
    }

    public static final String NAME = "Switch";

    /**
     * 解析器
     */
    public static class SwitchParser implements IParser<Switch> {

        /**
         * A null object gives null. Otherwise only a value of exactly 1 gives ON, so 0, 2, a
         * missing key or a non-numeric value (logged and set to -1) all give OFF.
         */
        @Override
        public Switch parseContent(JsonObject cnt) {
            if (cnt == null) {
                return null;
            }
            int value;
            try {
                value = cnt.get("value").getAsInt();
            } catch (Exception e) {
                e.printStackTrace();
                value = -1;
            }
            return value == 1 ? ON : OFF;
        }
    }
}
