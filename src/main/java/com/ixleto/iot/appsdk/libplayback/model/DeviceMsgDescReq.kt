package com.ixleto.iot.appsdk.libplayback.model

data class DeviceMsgDescReq(
    override val iotId: String,
    var lensId: Int? = null,
    var identifier: Int? = null
) : IDeviceDescReq {
    /** Devices asked about together, in place of iotId when given. */
    var iotIdList: List<String>? = null

    /**
     * One-argument form for Java callers; lensId and identifier start null and may be set later.
     */
    constructor(iotId: String) : this(iotId, null, null)
}
