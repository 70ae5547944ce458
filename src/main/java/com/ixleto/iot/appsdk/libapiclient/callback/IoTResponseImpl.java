/*
 * Mutable envelope that fastjson fills through the no-arg constructor and setters, and that the
 * SDK builds itself through the id-and-code constructors. IoTJsonCallback swaps data through
 * setData, so data holds fastjson JSON before conversion and an object of the caller's class after
 * it.
 */
package com.ixleto.iot.appsdk.libapiclient.callback;

/**
 * Parsed by fastjson from the answer body, or built by the SDK for answers it makes itself.
 */
public class IoTResponseImpl implements IoTResponse {
    private String id;
    /**
     * Stays 0 when the body has no code, and IoTJsonCallback then reports a failure because only
     * 200 counts as success.
     */
    private int code;
    private String message;
    private Object data;
    private String rawData;

    public IoTResponseImpl() {
    }

    public IoTResponseImpl(String id, int code) {
        this(id, code, null);
    }

    public IoTResponseImpl(String id, int code, String message) {
        this.id = id;
        this.code = code;
        this.message = message;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }
}
