/*
 * Extends DeviceInfo with playback state: an online flag, the chosen lens, a time zone string and
 * AP mode. The constructor is private, so outside callers get instances through copyFrom or clone.
 * copyFrom copies identity, region, status and thing properties, works out isOnline from the
 * status and picks lens 0 for multi-lens devices. getTimeZone turns the stored zone string into a
 * java.util.TimeZone and falls back to the system default.
 */
package com.ixleto.iot.appsdk.libplayer.model

import android.content.Context
import android.text.TextUtils

import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.TimeZoneUtils
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo

import java.util.TimeZone

class IoTDeviceInfo private constructor(
    iotId: String,
    productKey: String,
    deviceName: String,
    deviceCloudPlatformType: CloudPlatformTypeEnum
) : DeviceInfo(iotId, productKey, deviceName), Cloneable {

    init {
        // The superclass constructor takes no platform type, so it is assigned here right after
        // construction.
        this.deviceCloudPlatformType = deviceCloudPlatformType
    }

    /**
     * 设备在线状态
     */
    var isOnline = false

    /**
     * 要播放的镜头类型，用于存取
     * 如果要设置此值可用setLensId(int lensId)
     */
    var lensId: Int? = null
        /**
         * 设置播放的镜头编号，从0开始
         * 不校验镜头编号的有效性
         */
        set(lensId) {
            // The setter only warns and still stores the value. For example, lensCount 1 with
            // lensId 1 logs a warning and keeps 1, while null or 0 never warns.
            if (lensCount < 2 && lensId != null && lensId > 0) {
                IoTLogger.w(TAG, "lensId error. lensCount=$lensCount lensId=$lensId")
            }
            field = lensId
        }

    /**
     * 设备所在时区
     */
    var timeZone: String? = null

    /**
     * 是否处于ap模式
     */
    var isApMode = false

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): IoTDeviceInfo {
        return super.clone() as IoTDeviceInfo
    }

    /**
     * 根据context获取当前手机系统设置的语言，再根据设备timZone获取对应的时区
     *
     * @param context
     */
    fun getTimeZone(context: Context): TimeZone {
        val timeZoneAfterConversion = TimeZoneUtils.splitTimezoneContinentPlace(
            context, timeZone ?: ""
        )
        // A null or empty conversion result falls back to the JVM default zone. A non-empty but
        // unrecognized ID gives GMT from TimeZone.getTimeZone instead.
        val timeZone: TimeZone = if (!TextUtils.isEmpty(timeZoneAfterConversion)) {
            TimeZone.getTimeZone(timeZoneAfterConversion)
        } else {
            TimeZone.getDefault()
        }
        return timeZone
    }

    companion object {
        private const val TAG = "IoTDeviceInfo"

        /**
         * 根据DeviceInfo构造IoTDeviceInfo
         */
        @JvmStatic
        fun copyFrom(deviceInfo: DeviceInfo): IoTDeviceInfo {
            // Only the fields below are carried over, so timeZone stays null and isApMode stays
            // false on the copy.
            val playDeviceInfo = IoTDeviceInfo(
                deviceInfo.iotId, deviceInfo.productKey,
                deviceInfo.deviceName, deviceInfo.deviceCloudPlatformType
            )
            // Online is worked out from the status code, so a sleeping device also counts as
            // online.
            playDeviceInfo.isOnline = isOnline(deviceInfo.status)
            playDeviceInfo.region = deviceInfo.region
            playDeviceInfo.status = deviceInfo.status
            playDeviceInfo.thingProperties.putAll(deviceInfo.thingProperties)
            // Devices with two or more lenses start on lens 0, and single-lens devices keep lensId
            // null.
            if (deviceInfo.lensCount > 1) {
                playDeviceInfo.lensId = 0
            }
            return playDeviceInfo
        }

        @JvmStatic
        fun isOnline(status: Int): Boolean {
            val deviceStatusList = listOf(
                DeviceStatus.ONLINE.status,  //在线
                DeviceStatus.SLEEP.status  //休眠
            )
            // This checks membership in two status codes, and every other value, unknown codes
            // included, returns false.
            return deviceStatusList.contains(status)
        }
    }
}
