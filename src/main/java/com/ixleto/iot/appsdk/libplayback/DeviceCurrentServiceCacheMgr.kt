/*
 * Serves a device's current cloud service response through the RequestSampleCache base class,
 * keyed by iotId. doRequest turns the callback-based CloudServiceMgr.deviceCurrentService into a
 * suspend call. preRequest starts that request in the background ahead of need.
 */
package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.GlobalScope

object DeviceCurrentServiceCacheMgr : RequestSampleCache<IoTResponse>() {
    override fun getNewTag(): String = "DeviceCurrentServiceCacheMgr"
    override suspend fun getCacheKey(params: Map<*, *>): String? {
        // The params map must hold a String under "iotId"; a missing or non-String value makes
        // this cast throw.
        return params["iotId"] as String
    }

    override suspend fun doRequest(params: Map<*, *>): IoTResponse? {
        // Each callback path resumes exactly once. A failure resumes with null, so the IoTSDKError
        // is dropped and callers see only a null response.
        return suspendCoroutine { continuation ->
            val iotId = params["iotId"] as String
            CloudServiceMgr.deviceCurrentService(iotId, object : IoTCallback {
                override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                    continuation.resume(null)
                }

                override fun onResponse(request: IoTRequest, response: IoTResponse) {
                    continuation.resume(response)
                }
            })
        }
    }

    @JvmStatic
    fun preRequest(iotId: String) {
        // This runs fire-and-forget on GlobalScope with Dispatchers.IO, tied to no lifecycle. The
        // value returned by request is discarded here.
        GlobalScope.launch(
            Dispatchers.IO
        ) {
            request(
                mapOf(
                    "iotId" to iotId
                )
            )
        }
    }
}
