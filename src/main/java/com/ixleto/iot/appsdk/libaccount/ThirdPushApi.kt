/*
 * Reports this device's push client to the gateway. register fills a PushRegisterReq with the SDK
 * version, OS version and collected client info on a coroutine, then sends it to
 * /client/pns/registerClient. unregister sends no body to /client/pns/unregisterClient. Both pass
 * the caller's callback through IoTCallbackWrapper to GatewayAPIUtil.authRequest.
 */
package com.ixleto.iot.appsdk.libaccount

import android.os.Build
import com.ixleto.iot.appsdk.libaccount.model.PushRegisterReq
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallbackWrapper
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libcommon.utils.SDKUtil
import com.ixleto.iot.appsdk.libcommon.utils.SystemUtil
import kotlin.ReplaceWith
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ThirdPushApi {
    /**
     * 注销推送客户端
     *
     * @param ioTCallback 回调参数
     */
    @JvmStatic
    @JvmOverloads
    fun unregister(ioTCallback: IoTCallback? = null) {
        GatewayAPIUtil.authRequest(
            "/client/pns/unregisterClient",
            null,
            IoTCallbackWrapper(ioTCallback),
            null
        )
    }

    /**
     * 注销推送客户端
     *
     * @param regId       传入任意字符串即可, 填写内容不生效
     * @param ioTCallback 回调参数
     */
    @JvmStatic
    @Deprecated(
        "使用unregister(IoTCallback)替代",
        ReplaceWith("unregister(ioTCallback)", "com.ixleto.iot.appsdk.libaccount.ThirdPushApi.unregister"),
        DeprecationLevel.WARNING
    )
    fun unregister(regId: String, ioTCallback: IoTCallback? = null) {
        unregister(ioTCallback)
    }

    @JvmStatic
    fun register(params: PushRegisterReq, ioTCallback: IoTCallback?) {
        val callback = IoTCallbackWrapper(ioTCallback)
        // The fields are set on the caller's own params object inside the coroutine, so they
        // change after register has returned.
        GlobalScope.launch {
            params.clientAppVersion = SDKUtil.getSdkVersionName()
            // For example, SDK_INT 33 with RELEASE "13" gives "33.13".
            params.clientOsVersion =
                "${Build.VERSION.SDK_INT}.${Build.VERSION.RELEASE}"
            val clientInfo = SystemUtil.collectClientInfo()
            params.clientExt = clientInfo

            // 将注册信息上报给平台
            GatewayAPIUtil.authRequest("/client/pns/registerClient", params, callback, null)
        }
    }
}
