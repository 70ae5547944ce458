/*
 * Fetches user attribute values through the gateway on an IO coroutine, built on
 * RequestSampleCache in CACHE_FIRST mode. getUserEntities reads the cached object, adds
 * lastUpdateTime when the cache holds a positive maxUpdateTimeValue, and decides whether to force
 * a server call before it calls request. doRequest sends the call and combines the cached data
 * with the response. The cache key is the user token alone, so every attribute list for one token
 * reads the same entry.
 */
package com.ixleto.iot.appsdk.libaccount

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.utils.BaseGatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IUserEntityAPI
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class UserEntityMgrBase(
    private val mGatewayAPIUtil: BaseGatewayAPIUtil,
    private val mUserEntityAPI: IUserEntityAPI,
    classSimpleName: String?,
) : RequestSampleCache<JSONObject>(RequestSampleCache.CacheMode.CACHE_FIRST, 5 * 60 * 1000L, 0L) {
    private val tag = classSimpleName ?: UserEntityMgrBase::class.java.simpleName

    fun getUserEntities(attributeIdList: List<Int>, listener: OnResultListener<JSONObject>?) {
        val callback = OnResultListenerWrapper<JSONObject>(listener)
        val reqParams = mutableMapOf<String, Any>(
            "attributeIdList" to attributeIdList
        )

        GlobalScope.launch(Dispatchers.IO) {
            val cache = getCache(getCacheKey(reqParams))
            // A missing cache or field gives 0, and 0 or less leaves lastUpdateTime out of the
            // request.
            var maxUpdateTimeValue = cache?.getLong("maxUpdateTimeValue") ?: 0L
            if (maxUpdateTimeValue > 0) {
                reqParams += "lastUpdateTime" to maxUpdateTimeValue
            }
            try {
                val cacheAttributeMap = cache?.getJSONObject("attributeMap")

                // 缓存中缺少任一请求的属性时强制从服务端获取
                val forceServer = if (cacheAttributeMap == null) false
                else attributeIdList.any {
                    !cacheAttributeMap.containsKey(it.toString())
                }
                val data = request(reqParams, forceServer)

                val attributeMap = data?.getJSONObject("attributeMap")
                // The listener gets only the attributeMap, keyed by attribute id as a string, or
                // null when the data has none.
                callback.onResult(attributeMap)
            } catch (e: Throwable) {
                IoTLogger.e(tag, "getUserEntities", e)
                // Any Throwable, including one from request, becomes error code -1 with an empty
                // message and the cause attached.
                callback.onError(IoTSDKError(-1, "", e))
            }
        }
    }

    fun getUserEntity(
        entityId: Int,
        listener: OnResultListener<String>?,
    ) {
        getUserEntities(listOf(entityId), object : OnResultListener<JSONObject> {
            override fun onResult(result: JSONObject?) {
                // Each map entry is an object whose value field holds the attribute. A missing id
                // passes null to onResult.
                val value = result?.getJSONObject(entityId.toString())?.getString("value")
                listener?.onResult(value)
            }

            override fun onError(error: IoTSDKError) {
                listener?.onError(error)
            }
        })
    }

    override fun getNewTag() = tag

    override suspend fun getCacheKey(params: Map<*, *>) = IoTUserInfoCenter.token

    override suspend fun doRequest(params: Map<*, *>): JSONObject? {
        val reqParams = params.toMutableMap()
        val cacheObj = getCache(getCacheKey(reqParams))
        // With no cached base to merge into, the incremental lastUpdateTime is dropped, so the
        // server is asked without it.
        if (cacheObj.isNullOrEmpty()) reqParams.remove("lastUpdateTime")

        val response = mGatewayAPIUtil.authRequest(
            mUserEntityAPI.USER_ENTITY_GET,
            reqParams,
            null
        )

        val respData = response.response?.data as? JSONObject

        val cacheAttrMap = cacheObj?.getJSONObject("attributeMap")
        val respAttrMap = respData?.getJSONObject("attributeMap")
        val mergedAttrMap = JsonUtils.mergeJSONObject(cacheAttrMap, respAttrMap)

        // This puts the merged cached and returned attributes into respData before the top-level
        // merge with cacheObj.
        respData?.put("attributeMap", mergedAttrMap)
        return JsonUtils.mergeJSONObject(cacheObj, respData)
    }
}
