/*
 * Finds the service region of a device from three sources: a cached list of all regions, a cached
 * per-device history, and a live gateway query. getCurrentRegion first matches a given region name
 * against the all-region list. It then falls back to the first history entry from the last 180
 * days, and only then asks the gateway. Subclasses supply both caches and the log tag.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.utils.BaseGatewayAPIUtil
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libsignaling.model.DeviceRegionInfo
import com.ixleto.iot.appsdk.libsignaling.model.RegionAllRsp
import com.ixleto.iot.appsdk.libsignaling.model.RegionCurrentReq
import com.ixleto.iot.appsdk.libsignaling.model.RegionHistoryRsp
import com.ixleto.iot.appsdk.libsignaling.model.RegionInfo

abstract class BaseRegionManager {

    abstract val mRegionAllCache: RequestSampleCache<IoTResponse>

    abstract val mRegionHistoryCache: RequestSampleCache<IoTResponse>

    abstract fun getTag(): String

    /** The gateway of this manager's platform, asked for a device's current region */
    open val gatewayAPIUtil: BaseGatewayAPIUtil get() = GatewayAPIUtil

    /**
     * noCache is handed to the cache request; getTargetRegion passes true only after the default
     * lookup found no match.
     */
    suspend fun getAllRegion(noCache: Boolean = false): List<RegionInfo>? {
        val params = mapOf(
            "serviceNameList" to listOf("gateway", "mqtt")
        )
        return (mRegionAllCache.request(params, noCache)?.data as? RegionAllRsp)?.regionList
    }

    suspend fun getCurrentRegion(iotId: String, region: String?): RegionInfo? {
        val targetRegionList = if (region.isNullOrEmpty()) null else getTargetRegion(
            region
        )
        // An empty match list counts as no match. A beginTime of -1 makes getRegionListByTime
        // return exactly one entry, so first() is never called on an empty list here.
        val regionList = targetRegionList.takeIf { !it.isNullOrEmpty() } ?: getRegionListByTime(iotId, -1L)
        val currentRegion = regionList?.first()
        return currentRegion ?: getDeviceCurrentRegion(iotId)
    }

    suspend fun getDeviceCurrentRegion(iotId: String): RegionInfo? {
        val serviceNameList = listOf("gateway", "mqtt")
        val regionCurRsp = gatewayAPIUtil.authRequest(
            "/client/thing/region/current",
            RegionCurrentReq(iotId, serviceNameList),
            RegionInfo::class.java
        ).response
        return regionCurRsp?.data as? RegionInfo
    }

    /**
     * A name missing from the first lookup triggers one refreshed lookup. The gatewayHost filter
     * runs only afterwards, so a cached match with no host gives an empty list without a refresh.
     */
    suspend fun getTargetRegion(targetRegion: String): List<RegionInfo>? {
        return (getAllRegion()?.filter {
            it.region == targetRegion
        }.takeIf {
            !it.isNullOrEmpty()
        } ?: getAllRegion(true)?.filter {
            it.region == targetRegion
        })?.filter {
            it.gatewayHost != null
        }
    }

    suspend fun getRegionListByTime(
        iotId: String,
        beginTime: Long,
        endTime: Long
    ): List<DeviceRegionInfo>? {
        if (beginTime > endTime) {
            IoTLogger.e(
                getTag(),
                "getRegionListByTime, input start end time illegal, start=[$beginTime], end=[$endTime]"
            )
            return null
        }

        // 2592000000 ms is 30 days, so history is always fetched for the last 180 days, whatever
        // window was asked for.
        val timeLimit = 2592000000L * 6
        val now = System.currentTimeMillis()
        val regionList = getRegionList(iotId, now - timeLimit, now)
            ?.filter { it.gatewayHost != null }
        if (regionList.isNullOrEmpty()) {
            IoTLogger.e(getTag(), "getRegionListByTime, region list is null")
            return null
        }
        val currentTime = System.currentTimeMillis()
        val resultList = ArrayList<DeviceRegionInfo>()
        // For the -1 case below, both times are -1, so the single result carries startTime -1 and
        // endTime -1.
        val fixedEndTime = if (endTime > currentTime) currentTime else endTime
        if (beginTime == -1L) { //-1 特殊值表示获取当前region
            resultList += regionList.first().copy(
                startTime = beginTime,
                endTime = fixedEndTime
            )
            return resultList
        }

        regionList.forEach {
            val regionStartTime = it.startTime
            val regionEndTime = it.endTime ?: currentTime
            // Keeps entries whose span overlaps [beginTime, fixedEndTime], and an entry with no
            // end counts as lasting until now. For example, window 100..200 and entry 50..150
            // match on the second test and are clipped below to 100..150.
            if ((regionStartTime <= fixedEndTime && fixedEndTime <= regionEndTime)
                || (regionStartTime <= beginTime && beginTime <= regionEndTime)
                || (beginTime <= regionStartTime && regionStartTime <= fixedEndTime)
                || (beginTime..fixedEndTime).contains(regionEndTime)
            ) {
                val region = it.copy(endTime = regionEndTime)
                if (region.startTime < beginTime) {
                    region.startTime = beginTime
                }
                if (region.endTime!! > fixedEndTime) {
                    region.endTime = fixedEndTime
                }
                resultList += region
            }
        }
        IoTLogger.d(getTag(), "getRegionListByTime, resultList=$resultList")
        return resultList
    }

    suspend fun getRegionListByTime(iotId: String, beginTime: Long) =
        getRegionListByTime(iotId, beginTime, beginTime)

    /**
     * A null response and an empty list both give null, so callers never get an empty list from
     * here.
     */
    suspend fun getRegionList(iotId: String, start: Long, end: Long): List<DeviceRegionInfo>? {
        val params = mapOf(
            "iotId" to iotId,
            "beginTime" to start,
            "endTime" to end,
            "serviceNameList" to listOf("gateway"),
            "origin" to null
        )
        val response = mRegionHistoryCache.request(params)
        if (response == null) {
            IoTLogger.e(getTag(), "getRegionList, region list is null")
            return null
        }
        val regionList = (response.data as? RegionHistoryRsp)?.regionList?.takeIf {
            it.isNotEmpty()
        }
        if (regionList == null) {
            IoTLogger.w(getTag(), "empty region list")
            return null
        }
        return regionList
    }
}
