package com.prilevik.tobservice.interfaces;

import android.text.TextUtils;

import com.prilevik.tobservice.annotation.MessageEntity;

import java.util.Arrays;

import com.google.gson.JsonObject;

public interface JsonMessage {
    JsonObject content();

    /**
     * Uses the first non-empty MessageEntity name on the class. With none, it returns an empty JsonObject
     * and never calls content().
     */
    public default JsonObject asJson() {
        return Arrays.stream(this.getClass().getAnnotations()).filter(annotation -> annotation instanceof MessageEntity)
                .map(annotation -> (MessageEntity) annotation).map(annotation -> annotation.name())
                .filter(value -> !TextUtils.isEmpty(value)).findFirst()
                .map(name -> {
                    JsonObject msq = new JsonObject();
                    msq.addProperty("name", name);
                    msq.add("content", content());
                    return msq;
                }).orElseGet(() -> new JsonObject());
    }
}
