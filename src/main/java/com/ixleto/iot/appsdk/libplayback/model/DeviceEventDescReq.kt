package com.ixleto.iot.appsdk.libplayback.model

data class DeviceEventDescReq(
    override val iotId: String,
    var lensId: Int? = null,
    var eventType: Int? = null
) : IDeviceDescReq {
    /** Devices asked about together, in place of iotId when given. */
    var iotIdList: List<String>? = null

    /**
     * Gives Java callers a one-argument constructor; lensId and eventType stay null.
     */
    constructor(iotId: String) : this(iotId, null, null)
}
