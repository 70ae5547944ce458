package com.ixleto.iot.appsdk.libcommon.hook;

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError;

/**
 * The SDK's result callback: one onResult or one onError per call. A Java interface, so Kotlin
 * implementers may take the result as T or T?.
 */
public interface OnResultListener<T> {
    void onResult(T result);

    void onError(IoTSDKError error);
}
