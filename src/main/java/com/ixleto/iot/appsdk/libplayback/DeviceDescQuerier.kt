/*
 * Two strategies behind one suspend call let DeviceDescQueryParams fetch a device's event
 * description or its message description the same way. Each sends a request holding only the
 * iotId, with null for the call's first two arguments.
 */
package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libplayback.api.BaseHttpCloudPlayback
import com.ixleto.iot.appsdk.libplayback.model.DeviceDescRsp
import com.ixleto.iot.appsdk.libplayback.model.DeviceEventDescReq
import com.ixleto.iot.appsdk.libplayback.model.DeviceMsgDescReq

/**
 * Which description DeviceDescQueryParams asks for.
 */
internal interface DeviceDescQuerier {
    /**
     * A null result means no description, and queryByIotIds drops it.
     */
    suspend fun query(httpCloudPlayback: BaseHttpCloudPlayback, iotId: String): DeviceDescRsp?
}

/** The device's event description. */
internal class DeviceDescQuerierForEvent : DeviceDescQuerier {
    override suspend fun query(httpCloudPlayback: BaseHttpCloudPlayback, iotId: String) =
        httpCloudPlayback.deviceEventDesc(null, null, DeviceEventDescReq(iotId))
}

/** The device's message-centre description. */
internal class DeviceDescQuerierForMsg : DeviceDescQuerier {
    override suspend fun query(httpCloudPlayback: BaseHttpCloudPlayback, iotId: String) =
        httpCloudPlayback.deviceMsgDesc(null, null, DeviceMsgDescReq(iotId))
}
