/*
 * Sends the GET_DEVICE_PIC thing-service call for one device through the signaling protocol,
 * passing its product key, its device name and the given params; the reply goes to the supplied
 * listener.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libsignaling.enums.ThingInvokeServiceType
import com.ixleto.iot.appsdk.libsignaling.signaling.AbstractSignalingProtocol
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo

class InvokeDevicePicService(
    private val protocol: AbstractSignalingProtocol,
    private val info: DeviceInfo,
    private val params: Map<String, Any>,
    private val listener: InvokeServiceOnResultListener
) {
    fun invoke() {
        protocol.invokeThingService(
            info.productKey,
            info.deviceName,
            0,
            ThingInvokeServiceType.GET_DEVICE_PIC.identifier,
            params,
            listener
        )
    }
}
