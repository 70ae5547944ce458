/*
 * Binds a device to the current user with a token by posting the given request through an
 * authenticated gateway call, and reports success or failure to the callback.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libuserdevicemgr.model.UserBindDeviceByTokenReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.UserBindDeviceByTokenResp
import kotlinx.coroutines.CoroutineScope

/**
 *
 * 通过token使用用户态进行数据绑定
 *
 */
internal class UserBindByTokenRequest(
    private val request: UserBindDeviceByTokenReq,
    private val callback: IoTCallback
){

    suspend fun execute(coroutineScope: CoroutineScope) {
        GatewayAPIUtil.authRequest(
            "/client/awss/token/user/bind",
            request,
            UserBindDeviceByTokenResp::class.java,
            3
        ).let {
            // Failure is reported whenever error is set, even if a response exists. onResponse
            // runs only when error is null and needs both request and response to be present.
            val error = it.error
            if (error != null) {
                callback.onFailure(it.request, error)
            } else {
                callback.onResponse(it.request!!, it.response!!)
            }
        }
    }

}
