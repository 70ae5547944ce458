package com.prilevik.tobservice.model;

import com.prilevik.tobservice.annotation.MessageEntity;
import com.prilevik.tobservice.interfaces.IParser;
import com.prilevik.tobservice.interfaces.JsonMessage;

import s4.i_2;

@MessageEntity(name = Switch.NAME, parser = Switch.SwitchParser.class)
public enum Switch implements JsonMessage {
    /**
     * content() writes these numbers under "value"; the parser maps only 1 to ON.
     */
    ON(1), OFF(0);

    private int value;

    Switch(int value) {
        this.value = value;
    }

    @Override
    public i_2 content() {
        i_2 json = new i_2();
        json.x("value", this.value);
        return json;
    }

    /**
     * Returns a boxed Boolean, but never null.
     */
    public Boolean isOn() {
        return this.value == 1;
    }

    public static final String NAME = "Switch";

    /**
     * 解析器
     */
    public static class SwitchParser implements IParser<Switch> {

        @Override
        public Switch parseContent(i_2 cnt) {
            // A null payload gives null, not OFF.
            if (cnt == null) {
                return null;
            }
            int value;
            try {
                value = cnt.A("value").d();
            } catch (Exception e) {
                e.printStackTrace();
                value = -1;
            }
            // Any value other than 1 maps to OFF, including -1 from a failed read.
            return value == 1 ? ON : OFF;
        }
    }
}
