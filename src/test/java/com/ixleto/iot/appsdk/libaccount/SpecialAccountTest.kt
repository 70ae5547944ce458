/*
 * Logs in with a token the cloud issued for a special app key and checks the special session: its
 * saved token, its gateway host, user entities read through SpecialUserEntityMgr, and the end of
 * the session once that token is expired. The special key must be known to the cloud before init,
 * and tearDown clears the key and secret from IoTCfgCenter so later tests start without them.
 */
package com.ixleto.iot.appsdk.libaccount

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libaccount.enums.UserEntityEnum
import com.ixleto.iot.appsdk.libaccount.enums.UserLoginStatusEnum
import com.ixleto.iot.appsdk.libapiclient.enums.Scheme
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.config.IoTServiceHostMgr
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libsdkcfg.IoTSmart
import com.ixleto.iot.appsdk.libsdkcfg.SdkRun
import java.util.concurrent.ConcurrentHashMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.cloud.AccountRoutes
import standin.cloud.CloudStandIn

@RunWith(RobolectricTestRunner::class)
class SpecialAccountTest {

    @After
    fun tearDown() {
        SdkRun.uninit()
        IoTCfgCenter.specialAppKey = null
        IoTCfgCenter.specialAppSecret = null
    }

    @Test
    fun specialLoginKeepsTheTokenAndUsesTheSpecialGateway() {
        // The special key is registered with the cloud under the same secret the config passes to
        // the SDK.
        CloudStandIn.store.addApp("special-key", SdkRun.SECRET)
        val config = SdkRun.config().apply {
            specialAppKeyConfig = IoTSmart.SpecialAppKeyConfig("special-key", SdkRun.SECRET, Scheme.HTTP, CloudStandIn.start())
        }
        assertNull(SdkRun.init(config))
        val userId = CloudStandIn.store.addAccount("partner").userId
        // Only entity id 1 is seeded, with the value 300 that the entity reads below expect.
        AccountRoutes.entities[userId] = ConcurrentHashMap(mapOf(1 to AccountRoutes.Entity("300", 1)))
        // The access token is issued directly by the cloud for the special key, outside the SDK.
        val token = CloudStandIn.store.issueTokens(userId, "special-key")["accessToken"] as String

        assertEquals(true to null, SdkRun.call<Boolean> { SpecialAccount.specialLogin(token, 5, it) })
        assertEquals(token, IoTUserInfoCenter.specialToken)
        // The special gateway host must be the one CloudStandIn.start() returned for the config.
        assertEquals(CloudStandIn.start(), IoTServiceHostMgr.SPECIAL_SERVICE_GATEWAY_DOMAIN)
        assertEquals("300" to null, SdkRun.call<String> { SpecialUserEntityMgr.getUserEntity(UserEntityEnum.LIVE_PLAY_DURATION_LIMIT, it) })

        // An invalid special token is not refreshed: the special session ends (the entities
        // answer from the cache).
        CloudStandIn.store.expire(token)
        assertEquals("300", SdkRun.call<JSONObject> { SpecialUserEntityMgr.getUserEntities(listOf(1, 2), it) }.first!!.getJSONObject("1").getString("value"))
        assertEquals(UserLoginStatusEnum.NOT_LOGIN, SpecialAccount.loginStatus)

        SpecialAccount.specialLogout()
        assertEquals("", IoTUserInfoCenter.specialToken)
    }
}
