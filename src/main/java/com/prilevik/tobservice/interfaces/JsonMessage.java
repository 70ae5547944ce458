package com.prilevik.tobservice.interfaces;

import android.text.TextUtils;

import com.prilevik.tobservice.annotation.MessageEntity;

import java.util.Arrays;

import s4.i_2;

public interface JsonMessage {
    i_2 content();

    /**
     * Uses the first non-empty MessageEntity name on the class. With none, it returns an empty i_2
     * and never calls content().
     */
    public default i_2 asJson() {
        return Arrays.stream(this.getClass().getAnnotations()).filter(annotation -> annotation instanceof MessageEntity)
                .map(annotation -> (MessageEntity) annotation).map(annotation -> annotation.name())
                .filter(value -> !TextUtils.isEmpty(value)).findFirst()
                .map(name -> {
                    i_2 msq = new i_2();
                    msq.y("name", (String) name);
                    msq.t("content", content());
                    return msq;
                }).orElseGet(() -> new i_2());
    }
}
