/*
 * Caches preset-picture download URLs in RequestSampleCache's cache-first mode. Entries are keyed
 * by file name plus iotId, and the second constructor argument is 5 * 60 * 60 * 1000 = 18,000,000
 * ms, which is five hours. A cache miss calls OssMgr.getDownloadUrl.
 */
package com.ixleto.iot.appsdk.libthing

import com.ixleto.iot.appsdk.libaccount.OssMgr
import com.ixleto.iot.appsdk.libaccount.model.OssGetDownloadUrlReq
import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache

internal object PTZPresetPicMgr : RequestSampleCache<String>(
    RequestSampleCache.CacheMode.CACHE_FIRST,
    5 *  60 * 60 * 1000L,
    0L
) {

    suspend fun  getDownloadUrl(fileName: String, iotId: String): String? {
       return request(mapOf("fileName" to fileName, "iotId" to iotId))
    }

    override fun getNewTag(): String {
        return "PTZPresetPicMgr"
    }

    override suspend fun doRequest(params: Map<*, *>): String? {
        // These casts throw if either parameter is missing or is not a String.
        val fileName = params["fileName"] as String
        val iotId = params["iotId"] as String
        return OssMgr.getDownloadUrl(OssGetDownloadUrlReq(fileName, 6, iotId))
    }

    override suspend fun getCacheKey(params: Map<*, *>): String {
        val fileName = params["fileName"] as String
        // The key joins the two values with no separator, for example "a.jpg" and "dev1" give
        // "a.jpgdev1".
        return "$fileName${params["iotId"]}"
    }

}
