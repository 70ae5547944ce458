/*
 * Reads and writes a device's entity attributes through an authenticated gateway client, with
 * reads going through a per-device JSON cache inherited from RequestSampleCache. Bulk and single
 * reads build a params map, launch on the IO dispatcher, consult the cached record and call
 * request, whose network path is doRequest. There, local and remote attribute maps are merged into
 * the record returned. Writes check the enum's writable flag first, then send attribute lists to
 * the entity-set endpoint. The push-setting entity skips both paths and uses separate schedule
 * endpoints.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallbackWrapper
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libapiclient.utils.BaseGatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.constants.IDeviceEntityAPI
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceEntityDimensionEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceEntityEnum
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.GlobalScope

/**
 * The time value passed to the cache base is 5 * 60 * 1000 = 300000 milliseconds, which is five
 * minutes.
 */
class DeviceEntityMgrBase(
    private val mGatewayAPIUtil: BaseGatewayAPIUtil,
    private val mDeviceEntityAPI: IDeviceEntityAPI,
    classSimpleName: String? = null,
) : RequestSampleCache<JSONObject>(
    CacheMode.CACHE_FIRST,
    5 * 60 * 1000L,
    0L
) {
    /**
     * Falls back to the literal class name when no name is supplied, and is handed to the cache
     * base through getNewTag.
     */
    private val tag = classSimpleName ?: "DeviceEntityMgrBase"
    fun getDeviceEntities(
        iotId: String,
        listener: OnResultListener<JSONObject>?,
    ) {
        // Only non-negative enum ids are requested, so any entry with a negative id is left out of
        // the "all entities" read.
        val idList = DeviceEntityEnum.entries.map { it.id }.filter { it >= 0 }
        getDeviceEntities(iotId, idList, listener)
    }

    fun getDeviceEntity(
        iotId: String,
        entityEnum: DeviceEntityEnum,
        listener: OnResultListener<String>
    ) {
        getDeviceEntity(iotId, entityEnum.id, listener)
    }

    fun setDeviceEntity(
        iotId: String, entityEnum: DeviceEntityEnum,
        value: String, ioTCallback: IoTCallback?
    ) {
        setDeviceEntity(iotId, entityEnum.id, value, ioTCallback)
    }

    fun getDeviceEntities(
        iotId: String, attributeIdList: List<Int>, listener: OnResultListener<JSONObject>?
    ) {
        getDeviceEntities(iotId, DeviceEntityDimensionEnum.DEVICE, attributeIdList, listener)
    }

    fun getDeviceEntities(
        iotId: String, entityType: DeviceEntityDimensionEnum, attributeIdList: List<Int>,
        listener: OnResultListener<JSONObject>?
    ) {
        val finalCallback = OnResultListenerWrapper(listener)
        val params = mutableMapOf(
            "iotId" to iotId,
            "attributeIdList" to attributeIdList,
            "entityType" to entityType.dimension
        )
        // Runs on the IO dispatcher, so the listener is called from a background thread rather
        // than the caller's.
        GlobalScope.launch(Dispatchers.IO) {
            // The cache key depends on iotId alone, so one cached record per device serves every
            // entityType and attribute list.
            val localRecord = getCache(getCacheKey(params))
            val lastUpdateTime = localRecord?.getLong("maxUpdateTimeValue") ?: 0L
            // lastUpdateTime is added only when the cached record holds a positive
            // maxUpdateTimeValue; with no record it stays out of params.
            if (lastUpdateTime  > 0) {
                params.put("lastUpdateTime", lastUpdateTime)
            }
            runCatching {
                val localJson = localRecord?.getJSONObject("attributeMap")
                // fromWeb is true only when a cached attributeMap exists but lacks a requested id.
                // For example, cached keys "1" and "2" with a request for [1, 3] gives true
                // because "3" is missing. With no cached map at all it is false.
                val fromWeb = (localJson != null && !attributeIdList.all { localJson.containsKey(it.toString()) })
                val webRet = request(params, fromWeb)
                val attributeMap = webRet?.getJSONObject("attributeMap")
                finalCallback.onResult(attributeMap)
            }.onFailure {
                finalCallback.onError(
                    IoTSDKError(
                        -1, "", it
                    )
                )
            }
        }
    }

    fun getDeviceEntity(iotId: String, entityId: Int, listener: OnResultListener<String>) {
        // This entity is not in the attribute map; its value comes from the schedule endpoint's
        // "schedule" field and bypasses the cache.
        if(entityId == DeviceEntityEnum.MSG_PUSH_SETTING.id){
            mGatewayAPIUtil.authRequest(
                "/client/pns/schedule/get",
                mapOf("iotId" to iotId),
                IoTCallbackWrapper(object : IoTCallback {
                    override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                        listener.onError(exception)
                    }
                    override fun onResponse(request: IoTRequest, response: IoTResponse) {
                        val ret = response.data as? JSONObject
                        listener.onResult(ret?.getString("schedule"))
                    }
                }),
                null
            )
            return
        }
        getDeviceEntities(iotId, listOf(entityId), object : OnResultListener<JSONObject> {
            override fun onResult(result: JSONObject?) {
                // The attributeMap is keyed by the entity id as a string, and the entity's value
                // sits under "value".
                val jsonObject = result?.getJSONObject(entityId.toString())
                listener.onResult(jsonObject?.getString("value"))
            }

            override fun onError(error: IoTSDKError) {
                listener.onError(error)
            }
        })
    }


    /*
    针对整个设备的实体进行操作，不是针对某个具体实体
     */
    fun setAttributeList(
        iotId: String,
        attributeList: List<Map<Int, String>>,
        finalCallback: IoTCallback?
    ) {
        mGatewayAPIUtil.authRequest(
            mDeviceEntityAPI.DEVICE_ENTITY_SET,
            mapOf(
                "iotId" to iotId,
                "attributeList" to attributeList.map {
                    val jsonObject = JSONObject()
                    // Every entry writes the same "id" and "value" keys, so a map with several
                    // entries keeps only the last one iterated. The callers here pass single-entry
                    // maps.
                    it.entries.forEach {
                        jsonObject.put("id", it.key)
                        jsonObject.put("value", it.value)
                    }
                    jsonObject
                },
                "entityType" to DeviceEntityDimensionEnum.DEVICE.dimension
            ),
            IoTCallbackWrapper(finalCallback),
            null
        )
    }
    fun setDeviceEntity(
        iotId: String,
        entityId: Int,
        value: String,
        ioTCallback: IoTCallback?
    ) {
        // Ids that match no enum entry skip the writable check and are sent as-is.
        val entityEnum = DeviceEntityEnum.entries.firstOrNull { it.id == entityId }
        if(entityEnum != null && !entityEnum.writable){
            ioTCallback?.onFailure(null, IoTSDKError(ErrorCode.ENTITY_NOT_WRITABLE))
            return
        }
        if(entityId == DeviceEntityEnum.MSG_PUSH_SETTING.id){
            mGatewayAPIUtil.authRequest(
                "/client/pns/schedule/set",
                mapOf("iotId" to iotId, "schedule" to value),
                IoTCallbackWrapper(ioTCallback),
                null
            )
            return
        }
        setAttributeList(iotId, mutableListOf(mapOf(entityId to value)), ioTCallback)
    }

    fun setDeviceEntities(
        iotId: String, attributeMap: Map<DeviceEntityEnum, String>,
        ioTCallback: IoTCallback?
    ) {
        val attributeList = mutableListOf<Map<Int, String>>()
        attributeMap.forEach {
            // The first non-writable key fails the whole call before any request is made, so
            // nothing is written. An empty map still sends an empty attribute list.
            if(!it.key.writable){
                ioTCallback?.onFailure(null, IoTSDKError(ErrorCode.ENTITY_NOT_WRITABLE))
                return
            }
            else{
                attributeList.add(mapOf(it.key.id to it.value))
            }
        }
        setAttributeList(iotId, attributeList, ioTCallback)
    }

    override fun getNewTag(): String {
        return tag
    }

    override suspend fun getCacheKey(params: Map<*, *>): String {
        // Throws if iotId is missing or is not a String; every params map built here includes it.
        return params["iotId"] as String
    }


    override suspend fun doRequest(params: Map<*, *>): JSONObject? {
        val newParam = params.toMutableMap()
        val localRecord = getCache(getCacheKey(newParam))
        // Without a usable cached record, an incremental lastUpdateTime is dropped so the server
        // returns a full set.
        if(localRecord == null || localRecord.isEmpty()){
            newParam.remove("lastUpdateTime")
        }
        val webRet = mGatewayAPIUtil.authRequest(
            mDeviceEntityAPI.DEVICE_ENTITY_GET, newParam, classType = null
        ).response
        val jsonObject = webRet?.data as? JSONObject
        // The attribute maps are merged separately from the top-level records, so the merged
        // attributeMap is written into the response before the two records are merged.
        val mergeJSONObject = JsonUtils.mergeJSONObject(
            localRecord?.getJSONObject("attributeMap"),
            jsonObject?.getJSONObject("attributeMap")
        )
        jsonObject?.put("attributeMap", mergeJSONObject)
        return JsonUtils.mergeJSONObject(localRecord, jsonObject)
    }
}
