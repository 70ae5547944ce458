/*
 * Wraps one float as a JSON message keyed "IPD". content serializes it and the nested parser reads
 * it back, e.g. an ipd of 63.5 gives {"IPD":63.5}.
 */
package com.prilevik.tobservice.model;

import com.prilevik.tobservice.annotation.MessageEntity;
import com.prilevik.tobservice.interfaces.IParser;
import com.prilevik.tobservice.interfaces.JsonMessage;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.google.gson.annotations.SerializedName;

@MessageEntity(name = IPDModel.NAME, parser = IPDModel.IPDParser.class)
public class IPDModel implements JsonMessage {
    /**
     * The JSON key comes from TAG_IPD, which holds the same text as the message name NAME.
     */
    @SerializedName(IPDModel.TAG_IPD)
    public float ipd;

    public IPDModel(float ipd) {
        this.ipd = ipd;
    }

    @Override
    public JsonObject content() {
        return new Gson().toJsonTree(this).getAsJsonObject();
    }

    public static final String NAME = "IPD";
    public static final String TAG_IPD = "IPD";

    /**
     * 解析器
     */
    public static class IPDParser implements IParser<IPDModel> {

        /**
         * There is no no-argument constructor, so Gson allocates the object directly, and a
         * missing "IPD" key leaves ipd at 0.0.
         */
        @Override
        public IPDModel parseContent(JsonObject cnt) {
            return new Gson().fromJson(cnt, IPDModel.class);
        }
    }
}
