package com.ixleto.iot.appsdk

import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.config.IoTServiceHostMgr
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.cloud.CloudStandIn

/**
 * The IoT SDK as an app calls it, against the cloud stand-in: the app's keys and the gateway host
 * are set, a session is opened, and signed gateway calls print what the cloud answered.
 */
@RunWith(RobolectricTestRunner::class)
class IoTSdkExample {

    @Test
    fun run() {
        SharedPreferenceUtil.init(RuntimeEnvironment.getApplication())
        CloudStandIn.store.addApp("example-key", "example-secret")
        IoTCfgCenter.appKey = "example-key"
        IoTCfgCenter.appSecret = "example-secret"
        IoTCfgCenter.IOT_LANGUAGE = "en_US"
        IoTServiceHostMgr.SERVICE_GATEWAY_PROTOCOL = "http"
        IoTServiceHostMgr.SERVICE_GATEWAY_DOMAIN = CloudStandIn.start()
        println("gateway: ${IoTServiceHostMgr.SERVICE_GATEWAY_DOMAIN}")

        val account = CloudStandIn.store.addAccount("example-user")
        val tokens = CloudStandIn.store.issueTokens(account.userId, "example-key")
        IoTUserInfoCenter.setUserInfo(
            tokens["accessToken"] as String, account.userId,
            tokens["accessTokenExpireTime"] as Long, tokens["refreshToken"] as String
        )

        val profile = runBlocking { GatewayAPIUtil.authRequest("/client/account/user/profile", null, null) }
        println("profile: code=${profile.response?.code} data=${profile.response?.data} error=${profile.error}")

        val refresh = runBlocking {
            GatewayAPIUtil.noAuthRequest(
                "/client/account/token/refresh", mapOf("refreshToken" to IoTUserInfoCenter.refreshToken), null
            )
        }
        println("token refresh: data=${refresh.response?.data} error=${refresh.error}")

        val stale = runBlocking { GatewayAPIUtil.authRequest("/client/account/user/profile", null, null) }
        println("old token after refresh: error=${stale.error}")
    }
}
