/*
 * Exposes the gateway's scene endpoints (list, rename, update, create, delete, detail, execute) as
 * static calls that report results to an IoTCallback wrapped in IoTCallbackWrapper. Most methods
 * issue a single authenticated request and return. The list call can also run a second phase: it
 * fetches each scene's detail concurrently, copies mode, conditions and actions onto the list
 * items in place, and only then delivers the original list response.
 */
package com.ixleto.iot.appsdk.libscene

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallbackWrapper
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libscene.model.SceneCreateReq
import com.ixleto.iot.appsdk.libscene.model.SceneCreateRsp
import com.ixleto.iot.appsdk.libscene.model.SceneListItem
import com.ixleto.iot.appsdk.libscene.model.SceneListRsp
import com.ixleto.iot.appsdk.libscene.model.SceneUpdateBasicReq
import com.ixleto.iot.appsdk.libscene.model.SceneUpdateReq
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

object DeviceSceneMgr {

    /**
     * 场景列表
     */
    @JvmStatic
    fun sceneList(pageNo: Int, pageSize: Int, callback: IoTCallback) {
        // Explicit overload because a Kotlin default argument is not visible to Java callers
        // without @JvmOverloads; it forwards with detail fetching off.
        sceneList(pageNo, pageSize, callback, false)
    }

    /**
     * 编辑基础版API
     */
    @JvmStatic
    fun sceneUpdate(sceneUpdateBasicReq: SceneUpdateBasicReq, callback: IoTCallback?) {
        // Rename endpoint; no response model class is passed, so the callback gets the raw
        // outcome.
        GatewayAPIUtil.authRequest("/client/scene/rename", sceneUpdateBasicReq,
            callback = IoTCallbackWrapper(callback), data = null)
    }

    /**
     * 场景列表
     *
     * @param fetchDetails true：额外为每个场景拉取 /scene/detail，把 conditions/actions/mode 补齐到 list item 上；
     *   false：原样返回列表。
     */
    @JvmStatic
    fun sceneList(pageNo: Int, pageSize: Int, callback: IoTCallback, fetchDetails: Boolean = false) {
        // Created once so the immediate paths and the later coroutine all report through the same
        // wrapper.
        val outerCallback = IoTCallbackWrapper(callback)
        GatewayAPIUtil.authRequest("/client/scene/list", mapOf(
            "pageNo" to pageNo,
            "pageSize" to pageSize
        ), callback = object : IoTCallback {
            override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                outerCallback.onFailure(request, exception)
            }

            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                // Without detail fetching, the list response passes through untouched.
                if (!fetchDetails) {
                    outerCallback.onResponse(request, response)
                    return
                }

                // If the data is not a SceneListRsp, or the list is null or empty, the original
                // response is returned and no detail requests are sent.
                val rsp = response.getData() as? SceneListRsp
                val sceneList = rsp?.sceneList
                if (sceneList.isNullOrEmpty()) {
                    outerCallback.onResponse(request, response)
                    return
                }

                // Runs in GlobalScope on the IO dispatcher, so it is not tied to any caller
                // lifecycle, and onResponse is invoked from this background coroutine.
                GlobalScope.launch(Dispatchers.IO) {
                    // 并发拉每个 scene 的 detail，把 conditions/actions/mode 填到 list item 上。
                    // 拿不到 detail 的 item 保持原状。
                    val jobs = sceneList.map { item ->
                        async {
                            // Suspending variant of authRequest: it returns a result whose
                            // response may be null instead of invoking a callback.
                            val suspendRsp = GatewayAPIUtil.authRequest(
                                "/client/scene/detail",
                                mapOf("sceneId" to item.sceneId),
                                SceneListItem::class.java
                            )
                            // A missing or mistyped detail leaves that item as the list returned
                            // it, and no error is reported for it.
                            val detail = suspendRsp.response?.getData() as? SceneListItem
                            if (detail != null) {
                                // 用 detail 里的 mode/conditions/actions 覆盖
                                item.mode = detail.mode
                                // Items are mutated in place, so the response object delivered
                                // later carries the merged data; with three scenes where the
                                // second detail fails, the callback gets three items, two of them
                                // enriched.
                                item.conditions = detail.conditions
                                item.actions = detail.actions
                            }
                        }
                    }
                    if (jobs.isNotEmpty()) {
                        awaitAll(*jobs.toTypedArray())
                    }
                    // Delivers the original request and response once every detail job has
                    // finished.
                    outerCallback.onResponse(request, response)
                }
            }
        }, SceneListRsp::class.java)
    }

    /**
     * 编辑场景
     */
    @JvmStatic
    fun sceneUpdate(sceneUpdateReq: SceneUpdateReq, callback: IoTCallback?) {
        // Full update, unlike the rename-only overload above.
        GatewayAPIUtil.authRequest("/client/scene/update", sceneUpdateReq,
            callback = IoTCallbackWrapper(callback), data = null)
    }

    /**
     * 新增场景
     */
    @JvmStatic
    fun sceneCreate(sceneCreateReq: SceneCreateReq, callback: IoTCallback) {
        // The only mutating call that asks for a typed response model, SceneCreateRsp.
        GatewayAPIUtil.authRequest("/client/scene/create", sceneCreateReq,
            callback = IoTCallbackWrapper(callback), data = SceneCreateRsp::class.java)
    }

    /**
     * 删除场景
     */
    @JvmStatic
    fun sceneDelete(sceneId: Long, callback: IoTCallback) {
        GatewayAPIUtil.authRequest("/client/scene/delete", mapOf(
            "sceneId" to sceneId
        ), IoTCallbackWrapper(callback), data = null)
    }

    /**
     * 场景详情
     */
    @JvmStatic
    fun sceneDetail(sceneId: Long, callback: IoTCallback) {
        // Returns one scene parsed as SceneListItem, the same model the list enrichment fetches.
        GatewayAPIUtil.authRequest("/client/scene/detail", mapOf(
            "sceneId" to sceneId
        ), IoTCallbackWrapper(callback), data = SceneListItem::class.java)
    }

    /**
     * 执行场景
     */
    @JvmStatic
    fun sceneExecute(sceneId: Long, callback: IoTCallback) {
        GatewayAPIUtil.authRequest("/client/scene/execute", mapOf(
            "sceneId" to sceneId
        ), IoTCallbackWrapper(callback), data = null)
    }
}
