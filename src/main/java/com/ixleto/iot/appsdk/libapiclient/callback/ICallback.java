package com.ixleto.iot.appsdk.libapiclient.callback;

import com.ixleto.iot.appsdk.libapiclient.request.IRequest;
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError;

/**
 * Raw HTTP result: the body of a 200 answer, or the failure.
 */
public interface ICallback {

    void onFailure(IRequest request, IoTSDKError exception);

    void onResponse(IRequest request, String response);
}
