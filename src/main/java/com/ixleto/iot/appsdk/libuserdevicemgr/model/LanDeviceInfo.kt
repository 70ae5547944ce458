/*
 * Models a local-network device as a SpecialDeviceInfo with P2P off, the cloud platform type set
 * to LAN and the status taken from the given DeviceStatus. The short constructors build an ONLINE
 * device whose iotId joins productKey and deviceName (for example, "pk" and "d1" give "pkd1") and
 * may attach a signaling address.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libsignaling.model.SignalAddressInfo
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus

/**
 * 局域网设备信息
 */
class LanDeviceInfo(
    iotId: String,
    productKey: String,
    deviceName: String,
    status: DeviceStatus,
    lensCount: Int? = null,
    videoCodec: String? = null,
    audioCodec: String? = null
): SpecialDeviceInfo(
    iotId = iotId,
    productKey = productKey,
    deviceName = deviceName,
    isSupportP2P = false,
    lensCount = lensCount,
    null,
    videoCodec = videoCodec,
    audioCodec = audioCodec,
    false
) {

    /**
     * 局域网设备创建
     *
     * @param productKey 设备产品Key
     * @param deviceName 设备遵循码
     */
    constructor(productKey: String, deviceName: String): this(productKey, deviceName, null)

    /**
     * 局域网设备创建
     *
     * @param productKey 设备产品Key
     * @param deviceName 设备遵循码
     * @param lanSignalAddressInfo 本地设备信令通道地址信息
     */
    constructor(productKey: String, deviceName: String, lanSignalAddressInfo: SignalAddressInfo?) : this(
        iotId = productKey + deviceName,
        productKey = productKey,
        deviceName = deviceName,
        status = DeviceStatus.ONLINE
    ) {
        // This is set after init has run, so the device is already typed as LAN.
        this.lanSignalAddressInfo = lanSignalAddressInfo
    }

    init {
        this.deviceCloudPlatformType = CloudPlatformTypeEnum.LAN
        // Here status is the constructor parameter, and its status value is stored in the
        // inherited property.
        this.status = status.status
    }

}
