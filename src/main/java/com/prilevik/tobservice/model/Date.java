package com.prilevik.tobservice.model;

import com.prilevik.tobservice.annotation.MessageEntity;
import com.prilevik.tobservice.interfaces.IParser;
import com.prilevik.tobservice.interfaces.JsonMessage;

import s4.d_2;
import s4.i_2;

import t4.c_2;

/**
 * 日期
 */
@MessageEntity(name = Date.NAME, parser = Date.Parser.class)
public class Date implements JsonMessage {

    /**
     * 年
     */
    @c_2(value = "year")
    public int year;

    /**
     * 月
     */
    @c_2(value = "month")
    public int month;

    /**
     * 日
     */
    @c_2(value = "day")
    public int day;

    /**
     * Values are stored unchecked: nothing here limits month or day, or fixes whether month counts
     * from 0 or 1.
     */
    public Date(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public i_2 content() {
        return new d_2().z(this).f();
    }

    public static final String NAME = "Date";

    /**
     * 解析器
     */
    public static class Parser implements IParser<Date> {

        @Override
        public Date parseContent(i_2 cnt) {
            return new d_2().k(cnt, Date.class);
        }
    }
}
