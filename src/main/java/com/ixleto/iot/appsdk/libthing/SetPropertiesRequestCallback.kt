/*
 * Handles the request result of a setProperties call, sharing eventKeyRef, rawDataRef and flagRef
 * with the event callback and the timeout task.
 */
package com.ixleto.iot.appsdk.libthing

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libthing.callback.PanelCallbackWrapper
import java.util.Timer
import kotlin.jvm.internal.Ref

class SetPropertiesRequestCallback(
    val eventKeyRef: Ref.ObjectRef<String?>,
    val wrapper: PanelCallbackWrapper,
    val device: CloudPanelDevice,
    val items: Map<String, Any?>,
    val rawDataRef: Ref.ObjectRef<String>,
    val flagRef: Ref.BooleanRef,
    val lensId: Int?
) : IoTCallback {

    override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
        // On failure, unregisters the event listener if a key was recorded, so it cannot fire a
        // second completion later.
        eventKeyRef.element?.let { device.eventEmitter.off(it) }
        wrapper.onComplete(false, exception)
    }

    override fun onResponse(
        request: IoTRequest,
        response: IoTResponse
    ) {
        items.keys.forEach {
            // Writes each submitted value into the device's local cache for the same lens, before
            // any fresh read arrives.
            device.updateLocalProperty(lensId, it, items[it])
        }
        rawDataRef.element = response.rawData
        // Reports success here only while flagRef is still false. Otherwise completion is left to
        // the other paths.
        if (!flagRef.element) {
            wrapper.onComplete(true, response.rawData)
        }
        // Cancelling the old Timer discards its pending refresh. Repeated writes within 3000 ms
        // therefore restart the delay, and only the last one triggers a refresh.
        device.timer?.cancel()
        device.timer = Timer()
        device.timer!!.schedule(PropertiesRefreshTask(device), 3000)
    }
}
