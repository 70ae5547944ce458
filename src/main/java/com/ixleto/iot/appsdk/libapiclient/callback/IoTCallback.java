package com.ixleto.iot.appsdk.libapiclient.callback;

import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest;
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError;

/**
 * Result of one gateway call: a response whose code is the success code, or a failure (network,
 * HTTP status, or the server's error code).
 */
public interface IoTCallback {

    void onFailure(IoTRequest request, IoTSDKError exception);

    void onResponse(IoTRequest request, IoTResponse response);
}
