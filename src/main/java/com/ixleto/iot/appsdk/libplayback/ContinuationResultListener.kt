/*
 * Adapts a Continuation to OnResultListener: onResult resumes with the result, while onError
 * resumes with null and drops the error.
 */
package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ContinuationResultListener(private val continuation: Continuation<Any?>): OnResultListener<Any> {
    override fun onError(error: IoTSDKError) {
        // A second resume throws, so each listener must receive only one callback.
        continuation.resume(null)
    }

    override fun onResult(result: Any?) {
        continuation.resume(result)
    }
}
