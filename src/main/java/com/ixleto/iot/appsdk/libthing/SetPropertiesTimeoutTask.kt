/*
 * Fires when no setProperties event arrives within the device's propertiesTimeout.
 */
package com.ixleto.iot.appsdk.libthing

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libthing.callback.PanelCallbackWrapper
import kotlin.jvm.internal.Ref

class SetPropertiesTimeoutTask(
    val eventKeyRef: Ref.ObjectRef<String?>,
    val device: CloudPanelDevice,
    val wrapper: PanelCallbackWrapper
) : EventEmitter.EventTimeoutTask {
    override fun getTimeout() = device.propertiesTimeout

    override fun runTask() {
        IoTLogger.w(CloudPanelDevice.TAG, "setProperties watch timeout: ${eventKeyRef.element}")
        // Calls registerTopic on the device, then fails the call with
        // THING_MODEL_SET_PROPERTIES_TIMEOUT.
        device.registerTopic()
        wrapper.onComplete(
            false,
            IoTSDKError(ErrorCode.THING_MODEL_SET_PROPERTIES_TIMEOUT)
        )
    }
}
