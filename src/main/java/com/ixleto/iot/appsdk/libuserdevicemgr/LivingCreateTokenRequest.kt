/*
 * Asks the gateway, through an authenticated call with no request body, for a token used in device
 * network setup, and passes the outcome to the caller's callback.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libuserdevicemgr.model.LivingCreateTokenResp
import kotlinx.coroutines.CoroutineScope

/**
 * 创建用于设备配网的Token
 *
 */
internal class LivingCreateTokenRequest(private val callback: IoTCallback) {

    suspend fun execute(coroutineScope: CoroutineScope) {
        GatewayAPIUtil.authRequest(
            "/client/living/awss/token/create",
            null,
            LivingCreateTokenResp::class.java,
            3
        ).let {
            // A non-null error goes to onFailure; otherwise request and response are taken as
            // present, and !! throws if either is null.
            val error = it.error
            if (error != null) {
                callback.onFailure(it.request, error)
            } else {
                callback.onResponse(it.request!!, it.response!!)
            }
        }
    }
}
