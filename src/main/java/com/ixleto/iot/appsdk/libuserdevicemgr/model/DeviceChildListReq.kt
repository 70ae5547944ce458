/*
 * Paged request built from a device info, defaulting to page 1, page size 100 and no group id.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

import com.ixleto.iot.appsdk.libcommon.model.SampleDeviceInfo

data class DeviceChildListReq(
    val deviceInfo: SampleDeviceInfo,
    val pageNo: Int = 1,
    val pageSize: Int = 100,
    val groupId: Long? = null,
) {
    /**
     * Java callers cannot use Kotlin default arguments, so these constructors supply page 1, size
     * 100 and a null group.
     */
    constructor(deviceInfo: SampleDeviceInfo) : this(deviceInfo, 1, 100)

    constructor(deviceInfo: SampleDeviceInfo, pageNo: Int, pageSize: Int) : this(deviceInfo, pageNo, pageSize, null)

    /**
     * Read once at construction; as a body property it is left out of equals, hashCode, toString
     * and copy.
     */
    private val iotId = deviceInfo.iotId;
}
