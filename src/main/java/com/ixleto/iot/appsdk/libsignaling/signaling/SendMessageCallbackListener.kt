/*
 * Handles a single signaling response. It lets the protocol process the response, hands it to the
 * caller's listener, and then drops its own entry from the protocol's pending callbacks under its
 * key.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp

/**
 * 信令响应回调：分发响应后移除等待中的回调
 */
class SendMessageCallbackListener(
    private val cmdId: Int,
    private val listener: OnResultListener<SignallingRsp>,
    private val protocol: AbstractSignalingProtocol,
    private val key: String,
) : EventEmitter.EventCallback {

    /**
     * The first argument must be a SignallingRsp, or the cast throws. The protocol handles the
     * response before the listener sees it, and the pending entry is removed only after the
     * listener returns.
     */
    override fun onEvent(vararg args: Any) {
        val response = args[0] as SignallingRsp
        protocol.handleResponse(cmdId, response)
        listener.onResult(response)
        protocol.pendingCallbacks.remove(key)
    }
}
