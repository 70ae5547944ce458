/*
 * Holds a device's cloud record plus a mutable map of thing-model property values, from which work
 * mode, lens count and SDK-ability checks are derived. The secondary constructors chain down to
 * the primary one and fill in defaults: DeviceStatus.UNKNOWN's status, node type "DEVICE", owned
 * "1", a gmtModified of 0 and null for every optional field. The property-based checks read
 * thingProperties each time they are called, so they reflect whatever values were last put into
 * the map.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

import android.text.TextUtils
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libcommon.model.SampleDeviceInfo
import com.ixleto.iot.appsdk.libsignaling.model.SignalAddressInfo
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceNodeTypeEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceSDKAbilityEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.ThingPropertyEnum

/**
 * @Description 设备基础信息
 */
open class DeviceInfo(
    iotId: String,
    productKey: String,
    deviceName: String,
    var status: Int,
    val owned: String,
    val gmtModified: Long,
    var region: String?,  //区域id
    val identityId: Long?,
    val productName: String?,
    val productModel: String?,
    var nickName: String?,
    val netType: String?,
    val groupId: Long?,
    val sharePermissionList: List<String>? = null
) : SampleDeviceInfo(
    iotId,
    productKey,
    deviceName
) {


    /**
     * Passes DeviceStatus.UNKNOWN's status to the four-argument constructor, which then reaches
     * the five-argument one with node type "DEVICE".
     */
    constructor(iotId: String, productKey: String, deviceName: String) : this(
        iotId,
        productKey,
        deviceName,
        DeviceStatus.UNKNOWN.status
    )

    constructor(iotId: String, productKey: String, deviceName: String, status: Int) : this(
        iotId,
        productKey,
        deviceName,
        "DEVICE",
        status
    )

    /**
     * Passes all eight nullable fields as null, so getShowName falls back to deviceName for
     * devices built this way.
     */
    constructor(iotId: String, productKey: String, deviceName: String, nodeType: String, status: Int) : this(
        iotId,
        productKey,
        deviceName,
        status,
        "1",
        0L,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null
    ) {
        // This body runs after the property initializers, so it replaces the "DEVICE" default set
        // on nodeType below.
        this.nodeType = nodeType
    }

    var nodeType: String? = "DEVICE"

    var thingType: String? = "DEVICE"

    var parentNodeType: DeviceNodeTypeEnum? = DeviceNodeTypeEnum.DEVICE  //父节点

    /**
     * 物模型属性值集合
     */
    val thingProperties =
        mutableMapOf<String, Any?>()


    var lanSignalAddressInfo: SignalAddressInfo? = null

    /**
     * 硬件工作模式
     */
    val deviceWorkMode: String
        get()=
            thingProperties[ThingPropertyEnum.DeviceWorkMode.identifier] as? String ?: "2"

    /**
     * 镜头个数;默认1
     */
    val lensCount: Int
        get()= thingProperties[ThingPropertyEnum.LensCount.identifier] as? Int ?: 1

    /**
     * Stays COMMON until set, so isLanDevice and isSpecialDevice both return false by default.
     */
    var deviceCloudPlatformType=CloudPlatformTypeEnum.COMMON

    /**
     * A missing or non-String work-mode property reads as "2", which is not in this list, so such
     * devices return false.
     */
    fun isLPCDevice(): Boolean = arrayOf("1","3","4").contains(deviceWorkMode)

    /**
     * 获取展示名称
     */
    fun getShowName() = if (TextUtils.isEmpty(nickName)) deviceName else nickName!!

    fun isLanDevice() = deviceCloudPlatformType == CloudPlatformTypeEnum.LAN

    fun isSpecialDevice() = deviceCloudPlatformType == CloudPlatformTypeEnum.SPECIAL

    /**
     * These checks return true only when the stored value is the Boolean true; a missing key, a
     * null value or the string "true" all give false.
     */
    fun isSupportCompressData(): Boolean = thingProperties.get("SDK_ABILITY_COMPRESS_DATA") as? Boolean == true

    fun isSupportDianYun(): Boolean = thingProperties.get("SDK_ABILITY_SUPPORT_DIAN_YUN") as? Boolean == true

    fun isSupportP2P(): Boolean = thingProperties.get("SDK_ABILITY_RTC_P2P") as? Boolean == true

    /**
     * Looks the value up by the enum constant's name, so map keys must match that name exactly.
     */
    fun isSupportSDKAbility(sdkAbilityEnum: DeviceSDKAbilityEnum): Boolean = thingProperties.get(sdkAbilityEnum.name) as? Boolean == true
}
