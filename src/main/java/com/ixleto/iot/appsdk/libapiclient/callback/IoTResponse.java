package com.ixleto.iot.appsdk.libapiclient.callback;

/**
 * The gateway's answer envelope: {id, code, message, data}, and the raw JSON text it came from.
 */
public interface IoTResponse {

    String getId();

    int getCode();

    String getMessage();

    Object getData();

    String getRawData();
}
