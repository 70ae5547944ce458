package com.prilevik.tobservice.model;

import com.prilevik.tobservice.annotation.MessageEntity;
import com.prilevik.tobservice.interfaces.IParser;
import com.prilevik.tobservice.interfaces.JsonMessage;

import s4.d_2;
import s4.i_2;

import t4.c_2;

/**
 * 时间
 */
@MessageEntity(name = Time.NAME, parser = Time.Parser.class)
public class Time implements JsonMessage {

    /**
     * 小时（24小时制）
     */
    @c_2(value = "hourOfDay")
    public int hourOfDay;

    /**
     * 分
     */
    @c_2(value = "minute")
    public int minute;

    /**
     * 秒
     */
    @c_2(value = "second")
    public int second;

    /**
     * Any int is stored; nothing here enforces 0–23 for hourOfDay or 0–59 for minute and second.
     */
    public Time(int hourOfDay, int minute, int second) {
        this.hourOfDay = hourOfDay;
        this.minute = minute;
        this.second = second;
    }

    @Override
    public i_2 content() {
        return new d_2().z(this).f();
    }

    public static final String NAME = "Date";

    /**
     * 解析器
     */
    public static class Parser implements IParser<Time> {

        @Override
        public Time parseContent(i_2 cnt) {
            return new d_2().k(cnt, Time.class);
        }
    }
}
