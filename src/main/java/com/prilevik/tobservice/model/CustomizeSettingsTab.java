/*
 * Lists settings tabs, each tied to an integer code that travels as {"value": code}. content
 * writes that object and the nested parser reads it back. Each code must stay unique so that a
 * round trip returns the same tab.
 */
package com.prilevik.tobservice.model;

import com.prilevik.tobservice.annotation.MessageEntity;
import com.prilevik.tobservice.interfaces.IParser;
import com.prilevik.tobservice.interfaces.JsonMessage;

import java.util.Arrays;

import com.google.gson.JsonObject;

@MessageEntity(name = CustomizeSettingsTab.NAME, parser = CustomizeSettingsTab.CustomizeSettingsTabParser.class)
public enum CustomizeSettingsTab implements JsonMessage {

    CUSTOMIZE_SETTINGS_TAB_WLAN(0),
    CUSTOMIZE_SETTINGS_TAB_CONTROLLER(1),
    CUSTOMIZE_SETTINGS_TAB_BLUETOOTH(2),
    CUSTOMIZE_SETTINGS_TAB_DISPLAY(3),
    CUSTOMIZE_SETTINGS_TAB_LAB(4),
    CUSTOMIZE_SETTINGS_TAB_GENERAL_LOCKSCREEN(5),
    CUSTOMIZE_SETTINGS_TAB_GENERAL_FACTORY_RESET(6);

    /**
     * The parser matches incoming values against this field, so changing a code changes both what
     * is sent and what is recognised.
     */
    public int v;

    CustomizeSettingsTab(int value) {
        this.v = value;
    }

    @Override
    public JsonObject content() {
        JsonObject json = new JsonObject();
        json.addProperty("value", this.v);
        return json;
    }

    public static final String NAME = "CustomizeSettingsTab";

    /**
     * 解析器
     */
    public static class CustomizeSettingsTabParser implements IParser<CustomizeSettingsTab> {

        /**
         * A null object gives null. A missing or non-numeric "value" is logged and turned into -1,
         * which no tab uses, so it falls to the default. For example {"value": 4} yields
         * CUSTOMIZE_SETTINGS_TAB_LAB, while {"value": 9} or {} yields CUSTOMIZE_SETTINGS_TAB_WLAN.
         */
        @Override
        public CustomizeSettingsTab parseContent(JsonObject cnt) {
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
            int finalValue = value;
            return Arrays.stream(values())
                    .filter(it -> it.v == finalValue)
                    .findFirst()
                    .orElse(CUSTOMIZE_SETTINGS_TAB_WLAN);
        }
    }
}
