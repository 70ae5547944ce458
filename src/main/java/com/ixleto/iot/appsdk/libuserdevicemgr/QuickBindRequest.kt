/*
 * Sends a quick-bind request for a device scanned from a code through an authenticated gateway
 * call, and reports the outcome to an IoTCallbackWrapper.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallbackWrapper
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libuserdevicemgr.model.QuickBindDeviceReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ScanQuickBindResp
import kotlinx.coroutines.CoroutineScope

/**
 *
 * 通过扫码方式进行设备快捷绑定
 *
 */
internal class QuickBindRequest(private val request: QuickBindDeviceReq, private val wrapper: IoTCallbackWrapper) {

    suspend fun execute(coroutineScope: CoroutineScope) {
        GatewayAPIUtil.authRequest(
            "/client/qrcode/quick/bind",
            request,
            ScanQuickBindResp::class.java,
            3
        ).let {
            // An error goes to onFailure with a request that may be null. On success the request
            // and response are unwrapped with !!, which throws if either is null.
            val error = it.error
            if (error != null) {
                wrapper.onFailure(it.request, error)
            } else {
                wrapper.onResponse(it.request!!, it.response!!)
            }
        }
    }
}
