/*
 * Fetches pictures by id across regions. Ids are grouped by the text before their first slash, and
 * each group goes to the gateway host of its region's first target as a separate parallel request.
 * The picture lists from all replies are merged into one response, delivered through the wrapped
 * listener from the IO coroutine.
 */
package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libplayback.api.HttpCloudPlayback
import com.ixleto.iot.appsdk.libplayback.model.GetPictureReq
import com.ixleto.iot.appsdk.libplayback.model.GetPictureRsp
import com.ixleto.iot.appsdk.libsignaling.RegionManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

object MsgGateway {
    @JvmStatic
    fun getPictureById(
        params: GetPictureReq,
        listener: OnResultListener<GetPictureRsp>
    ) {
        // The result is delivered through this wrapper from the IO coroutine, not on the caller's
        // thread.
        val wrapper = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            // Group picture ids by their region prefix
            val map = mutableMapOf<String, MutableList<String>>()
            params.pictureIdList.map { e ->
                val region = e.split("/")[0]
                if (map.containsKey(region).not()) {
                    map[region] = mutableListOf()
                }
                map[region]?.add(e)
            }
            // All groups are queried concurrently and awaitAll waits for every request. With an
            // empty id list the array is empty and the listener receives an empty pictureList.
            awaitAll(*map.map { e ->
                val region = e.key
                val regionList = RegionManager.getTargetRegion(region)
                IoTLogger.e("MsgGateway", "getPictureById region=$region regionList=$regionList")
                // Ids whose region resolves to no target are left out of the result, and the other
                // regions' requests still run.
                if (regionList.isNullOrEmpty()) {
                    return@map null
                }
                // Only the first target is used; a null gatewayHost passes null protocol and
                // domain to the request.
                val host = regionList[0].gatewayHost
                // Each request keeps every other field of the original params and replaces only
                // pictureIdList with this region's ids.
                return@map async {
                    return@async HttpCloudPlayback.getPictureById(host?.protocol, host?.domain, params.copy(pictureIdList = e.value))
                }
            }.filterNotNull().toTypedArray()).mapNotNull { x ->
                return@mapNotNull x?.pictureList
            }.flatten().let { all ->
                wrapper.onResult(
                    GetPictureRsp(
                        pictureList = all,
                    )
                )
            }
        }
    }
}
