/*
 * Loads translated key/value entries from the gateway and keeps them as one merged object in the
 * RequestSampleCache entry for IoTCfgCenter.IOT_LANGUAGE. getI18N reads that object on a
 * Default-dispatcher coroutine and sends the last server updateTime remembered for the requested
 * key set. It forces a request when requested keys are absent from the cache, then filters the
 * reply down to those keys. doRequest, reached through the cache, combines the fresh list with the
 * cached one before the result is stored.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libuserdevicemgr.model.I18NItem
import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object I18nEntityMgr : RequestSampleCache<JSONObject>(
    RequestSampleCache.CacheMode.CACHE_FIRST,
    5 * 60 * 1000L,
    0L,
    ) {
    override fun getNewTag(): String = "I18nEntityMgr"

    /**
     * Last server updateTime per key-set tag; a SoftReference cleared by the collector reads as 0,
     * so that call sends no lastUpdateTime.
     */
    private val lastUpdateTimeMap: MutableMap<String, SoftReference<Long>> = ConcurrentHashMap()

    @JvmStatic
    @JvmOverloads
    @JvmName("getI18N")
    fun getI18N(keys: List<String>? = null, listener: OnResultListener<List<I18NItem>>) {

        val callback = OnResultListenerWrapper(listener)
        val params = mutableMapOf<String, Any?>()
        val cacheKey: String
        // Null or empty keys share the tag __get_all_i18n__ and send no keys param; keys [a, b]
        // give the tag a|b and are sent as a list.
        if (keys == null || keys.isEmpty()) {
            cacheKey = "__get_all_i18n__"
        } else {
            cacheKey = keys.joinToString("|")
            params["keys"] = keys
        }

        GlobalScope.launch(Dispatchers.Default) {
            val obj = getCache(getCacheKey(params))
            // Without cached data the remembered updateTime is dropped, so no lastUpdateTime is
            // sent.
            if (obj.isNullOrEmpty()) {
                lastUpdateTimeMap.remove(cacheKey)
            }
            val lastUpdateTime = lastUpdateTimeMap[cacheKey]?.get() ?: 0L
            if (lastUpdateTime > 0) {
                params["lastUpdateTime"] = lastUpdateTime
            }
            try {
                // 缓存中缺少传入的 key 时强制请求
                val cachedList = obj?.getJSONArray("list")
                // True only when keys were given, the cached list is non-empty and some key is
                // missing: keys [a, b] against cached [a] force a request; in every other case the
                // cache mode decides.
                val forceRequest = if (cachedList.isNullOrEmpty() || keys.isNullOrEmpty()) {
                    false
                } else {
                    !cachedList.mapNotNull {
                        parseI18nItem(it)?.key
                    }.containsAll(keys)
                }

                // 如果有缓存，并且确认缓存都可以使用，则不发起请求
                val response = request(params, forceRequest = forceRequest)

                // 正常解析逻辑
                val value = response?.getJSONArray("list")?.mapNotNull {
                    parseI18nItem(it)
                }

                IoTLogger.d(TAG, "keys=${keys} value=${value}")

                // Stores the reply's updateTime for this tag, or 0 when there is no reply or no
                // field.
                lastUpdateTimeMap[cacheKey] = SoftReference(response?.getLong("updateTime") ?: 0L)


                // 过滤出要返回的内容
                val destResponse = if (keys.isNullOrEmpty()) {
                    // 返回全部
                    value
                } else {
                    // 过滤出传入的内容
                    value?.filter {
                        keys?.contains(it.key) == true
                    }
                }
                IoTLogger.d(TAG, "value=${destResponse}")

                // A null result becomes an empty list; any exception thrown in the try is reported
                // as error -1.
                callback.onResult(destResponse ?: emptyList())
            } catch (e: Throwable) {
                callback.onError(IoTSDKError(-1, "", e))
            }
        }
    }

    private fun parseI18nItem(o: Any?): I18NItem? {
        return (o as? JSONObject)?.let {
            I18NItem(
                key = it.getString("key"),
                value = it.getString("value")
            )
        }
    }

    override suspend fun doRequest(params: Map<*, *>): JSONObject? {
        val reqInfo = params.toMutableMap()

        // This is the same language-keyed entry that getCacheKey names; without it, lastUpdateTime
        // is removed from the copied params.
        val oldData = getCache(cacheKey = IoTCfgCenter.IOT_LANGUAGE)
        if (oldData.isNullOrEmpty()) {
            reqInfo.remove("lastUpdateTime")
        }


        val response = GatewayAPIUtil.authRequest("/client/i18n/entity/get", reqInfo, classType = null)
        val newData = response.response?.data as? JSONObject
        val oldValue = oldData?.getJSONArray("list")
        val newValue = newData?.getJSONArray("list")

        // Both lists become key-to-value maps, are combined by JsonUtils.mergeJSONObject, and are
        // rebuilt as a list of key/value objects; null when neither list exists.
        val mergeList = if (oldValue != null || newValue != null) {
            val oldMap = JSONObject()
            oldValue?.forEach {
                parseI18nItem(it)?.let { value ->
                    oldMap[value.key] = value.value
                }
            }
            val newMap = JSONObject()
            newValue?.forEach {
                parseI18nItem(it)?.let { value ->
                    newMap[value.key] = value.value
                }
            }
            val merge: JSONObject? = JsonUtils.mergeJSONObject(oldMap, newMap)
            JSONArray().apply {
                merge?.forEach {
                    val obj = JSONObject()
                    obj["key"] = it.key
                    obj["value"] = it.value
                    this.add(obj)
                }
            }
        } else {
            null
        }

        // The combined list replaces the reply's own list, then the reply is merged with the
        // cached object at top level.
        newData?.let {
            newData["list"] = mergeList
        }

        return JsonUtils.mergeJSONObject(oldData, newData)
    }

    /**
     * Every call shares one entry, whatever the params.
     */
    override suspend fun getCacheKey(params: Map<*, *>): String = IoTCfgCenter.IOT_LANGUAGE


}
