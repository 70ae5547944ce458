/*
 * Completes a setProperties call when its awaited event arrives. It reports success with the raw
 * response data that SetPropertiesRequestCallback stored in the shared rawDataRef. If no data was
 * stored, it reports a JSON-serialized IoTResponseImpl built from the request id and code 200.
 */
package com.ixleto.iot.appsdk.libthing

import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponseImpl
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libthing.callback.PanelCallbackWrapper
import kotlin.jvm.internal.Ref

class SetPropertiesEventCallback(
    val wrapper: PanelCallbackWrapper,
    val rawDataRef: Ref.ObjectRef<String>,
    val request: IoTRequest
) : EventEmitter.EventCallback {
    override fun onEvent(vararg args: Any) {
        wrapper.onComplete(
            true,
            rawDataRef.element
                ?: JsonUtils.toJsonString(
                    IoTResponseImpl(
                        request.id,
                        200
                    )
                )
        )
    }
}
