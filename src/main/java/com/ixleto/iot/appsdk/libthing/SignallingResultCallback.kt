/*
 * Adapts a signalling result listener to a PanelCallbackWrapper. A SignallingRsp completes it with
 * success true, and an error completes it with success false, passing the response or the error
 * through as given.
 */
package com.ixleto.iot.appsdk.libthing

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp
import com.ixleto.iot.appsdk.libthing.callback.PanelCallbackWrapper

class SignallingResultCallback(val callbackWrapper: PanelCallbackWrapper):
    OnResultListener<SignallingRsp> {

    override fun onResult(result: SignallingRsp) {
        callbackWrapper.onComplete(true, result)
    }

    override fun onError(error: IoTSDKError) {
        callbackWrapper.onComplete(false, error)
    }
}
