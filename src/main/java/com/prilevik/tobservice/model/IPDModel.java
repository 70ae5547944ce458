package com.prilevik.tobservice.model;

import com.prilevik.tobservice.annotation.MessageEntity;
import com.prilevik.tobservice.interfaces.IParser;
import com.prilevik.tobservice.interfaces.JsonMessage;

import s4.d_2;
import s4.i_2;

import t4.c_2;

@MessageEntity(name = IPDModel.NAME, parser = IPDModel.IPDParser.class)
public class IPDModel implements JsonMessage {
    /**
     * The annotation value and NAME are both "IPD" but are separate constants; changing one leaves
     * the other.
     */
    @c_2(IPDModel.TAG_IPD)
    public float ipd;

    /**
     * Stored as given; there is no range check.
     */
    public IPDModel(float ipd) {
        this.ipd = ipd;
    }

    @Override
    public i_2 content() {
        return new d_2().z(this).f();
    }

    public static final String NAME = "IPD";
    public static final String TAG_IPD = "IPD";

    /**
     * 解析器
     */
    public static class IPDParser implements IParser<IPDModel> {

        @Override
        public IPDModel parseContent(i_2 cnt) {
            return new d_2().k(cnt, IPDModel.class);
        }
    }
}
