/*
 * Immutable result of one suspending gateway call: the request it answered, plus the error or the
 * response, kept as given, with no check that only one of the two is set.
 */
package com.ixleto.iot.appsdk.libapiclient.callback;

import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest;
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError;

/**
 * What a suspending gateway call returns: the response on success, else the error.
 */
public class IoTSuspendResponse {
    private final IoTRequest request;
    private final IoTSDKError error;
    private final IoTResponse response;

    public IoTSuspendResponse(IoTRequest request, IoTSDKError error, IoTResponse response) {
        this.request = request;
        this.error = error;
        this.response = response;
    }

    public IoTRequest getRequest() {
        return request;
    }

    public IoTSDKError getError() {
        return error;
    }

    public IoTResponse getResponse() {
        return response;
    }
}
