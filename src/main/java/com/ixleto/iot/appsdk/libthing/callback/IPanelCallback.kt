package com.ixleto.iot.appsdk.libthing.callback

/**
 * The result of a panel call: the success flag and the call's data (raw JSON text, a parsed
 * object, or an IoTSDKError on failure).
 */
interface IPanelCallback {
    fun onComplete(bSuc: Boolean, any: Any?)
}
