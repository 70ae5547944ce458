/*
 * Drives GatewayAPIUtil's auth and no-auth requests against the CloudStandIn cloud, which checks
 * signatures and tokens and can fail requests on demand. setUp registers the app, points the
 * service gateway at the cloud's host over http and logs a user in by storing tokens in
 * IoTUserInfoCenter; tearDown clears the static token-invalid hook so no test inherits it. The
 * tests cover the callback and suspend forms, HTTP status errors, the retry count, a server-side
 * invalid token with no hook, and a locally expired token that the hook refreshes before the
 * request goes out.
 */
package com.ixleto.iot.appsdk.libapiclient.utils

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.callback.IoTTokenInvalidRefreshCallback
import com.ixleto.iot.appsdk.libapiclient.httpclient.IoTAPIClientImpl
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.config.IoTServiceHostMgr
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.cloud.CloudStandIn

@RunWith(RobolectricTestRunner::class)
class GatewayAPIUtilTest {

    /**
     * Target type for parsed response data; its property names match the profile's JSON keys so
     * the SDK can fill it.
     */
    class Profile {
        var userId: Long = 0
        var loginName: String? = null
        var language: String? = null
    }

    private val profilePath = "/client/account/user/profile"
    private var userId = 0L
    /**
     * Counts how often the refresh hook ran; a test asserts it ran exactly once.
     */
    private val refreshes = AtomicInteger()

    /** What the account library does on a token-invalid answer: swap the refresh token for a new session. */
    private val refreshHook = object : IoTTokenInvalidRefreshCallback {
        // Posts the stored refresh token to the refresh endpoint without auth, stores the returned
        // session in IoTUserInfoCenter and returns true; any answer without JSONObject data makes
        // it return false.
        override fun onTokenInvalid(platform: CloudPlatformTypeEnum, error: IoTSDKError?): Boolean {
            refreshes.incrementAndGet()
            // runBlocking blocks whichever thread invokes the hook until the refresh answer
            // arrives, so the new token is stored before the hook returns.
            val answer = runBlocking {
                GatewayAPIUtil.noAuthRequest(
                    "/client/account/token/refresh",
                    mapOf("refreshToken" to IoTUserInfoCenter.refreshToken), null
                )
            }
            val data = answer.response?.data as? JSONObject ?: return false
            IoTUserInfoCenter.setUserInfo(
                data.getString("accessToken"), data.getLongValue("userId"),
                data.getLongValue("accessTokenExpireTime"), data.getString("refreshToken")
            )
            return true
        }
    }

    @Before
    fun setUp() {
        // Preferences must be initialised before login, because setUserInfo writes the token
        // there.
        SharedPreferenceUtil.init(RuntimeEnvironment.getApplication())
        CloudStandIn.store.addApp("app-key", "app-secret")
        IoTCfgCenter.appKey = "app-key"
        IoTCfgCenter.appSecret = "app-secret"
        IoTCfgCenter.IOT_LANGUAGE = "en_US"
        IoTServiceHostMgr.SERVICE_GATEWAY_PROTOCOL = "http"
        // start returns the host the cloud listens on; together with the "http" protocol above it
        // becomes the request base.
        IoTServiceHostMgr.SERVICE_GATEWAY_DOMAIN = CloudStandIn.start()
        // The account must exist before login, since tokens are issued for its userId.
        userId = CloudStandIn.store.addAccount("alice").userId
        login()
    }

    @After
    fun tearDown() {
        // tokenInvalidCallback is static, so a hook set by one test would otherwise change how
        // later tests handle invalid tokens.
        IoTAPIClientImpl.tokenInvalidCallback = null
    }

    /**
     * A non-null expireTime overrides the issued expiry, letting a test store a token that is
     * already expired locally while the cloud still accepts it.
     */
    private fun login(expireTime: Long? = null): String {
        val tokens = CloudStandIn.store.issueTokens(userId, "app-key")
        IoTUserInfoCenter.setUserInfo(
            tokens["accessToken"] as String, userId,
            expireTime ?: tokens["accessTokenExpireTime"] as Long, tokens["refreshToken"] as String
        )
        return tokens["accessToken"] as String
    }

    /** The callback form: what the callback got, as (response, error). */
    private fun callbackRequest(path: String, classType: Class<*>?): Pair<IoTResponse?, IoTSDKError?> {
        // The callback form returns before the answer arrives, so the latch holds the test until
        // one of the two callbacks has run.
        val latch = CountDownLatch(1)
        // Written on the callback's thread and read after await; countDown before await returning
        // makes the write visible here.
        var result: Pair<IoTResponse?, IoTSDKError?> = null to null
        GatewayAPIUtil.authRequest(path, mapOf("lang" to "x"), object : IoTCallback {
            override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                result = null to exception
                latch.countDown()
            }

            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                result = response to null
                latch.countDown()
            }
        }, classType)
        // Fails the test if neither callback runs within 20 seconds.
        assertTrue(latch.await(20, TimeUnit.SECONDS))
        return result
    }

    @Test
    fun signedAuthRequestGetsWhatTheCloudComputedFromIt() {
        // With a null classType the data comes back as a JSONObject.
        val (response, error) = callbackRequest(profilePath, null)
        assertNull(error)
        val data = response!!.data as JSONObject
        assertEquals(userId, data.getLongValue("userId"))
        assertEquals("en_US", data.getString("language"))
        // rawData keeps the whole response body, including the cloud's status code.
        assertTrue(response.rawData!!.contains("\"code\":200"))

        // The suspend form with a class parses data into Profile instead of a JSONObject.
        val suspended = runBlocking { GatewayAPIUtil.authRequest(profilePath, mapOf("a" to 1), Profile::class.java) }
        assertNull(suspended.error)
        val profile = suspended.response!!.data as Profile
        assertEquals(userId, profile.userId)
        assertEquals("alice", profile.loginName)
    }

    @Test
    fun wrongSecretOrUnknownPathFailsWithTheHttpStatus() {
        // A secret that differs from the registered one makes the signature fail, reported with
        // HTTP status 400; the secret is restored before the next call.
        IoTCfgCenter.appSecret = "other-secret"
        assertEquals(400, callbackRequest(profilePath, null).second!!.code)
        IoTCfgCenter.appSecret = "app-secret"
        assertEquals(404, callbackRequest("/client/no/such/path", null).second!!.code)
    }

    @Test
    fun failuresAreRetriedUpToRetryNum() {
        val before = CloudStandIn.hits.get()
        // With two forced failures and retryNum 3, the third attempt succeeds, so exactly three
        // requests reach the cloud.
        CloudStandIn.failNext(2)
        val ok = runBlocking { GatewayAPIUtil.authRequest(profilePath, null, Profile::class.java, 3) }
        assertEquals(userId, (ok.response!!.data as Profile).userId)
        assertEquals(before + 3, CloudStandIn.hits.get())

        CloudStandIn.failNext(2)
        // With retryNum 2 both attempts hit the two forced failures, so the call ends with the 503
        // status and no response.
        val failed = runBlocking { GatewayAPIUtil.authRequest(profilePath, null, Profile::class.java, 2) }
        assertNull(failed.response)
        assertEquals(503, failed.error!!.code)
    }

    @Test
    fun invalidTokenWithoutARefreshHookIsAnErrorAndNotRetried() {
        // Invalidates the current token on the cloud side only; the local expiry still looks
        // valid, so the request is sent.
        CloudStandIn.store.expire(IoTUserInfoCenter.token)

        val before = CloudStandIn.hits.get()
        val failed = runBlocking { GatewayAPIUtil.authRequest(profilePath, null, Profile::class.java, 3) }
        assertEquals(IoTAPIClientImpl.TOKEN_INVALIDATE_CODE, failed.error!!.code)
        // Only one request arrives although retryNum is 3: a token-invalid answer is not retried
        // when no hook is set.
        assertEquals(before + 1, CloudStandIn.hits.get())
    }

    @Test
    fun aTokenPastItsLocalExpiryIsRefreshedBeforeSending() {
        // An expiry 1 ms in the past marks the stored token as expired before any request is made.
        val oldToken = login(System.currentTimeMillis() - 1)
        IoTAPIClientImpl.tokenInvalidCallback = refreshHook
        val before = CloudStandIn.hits.get()
        val ok = runBlocking { GatewayAPIUtil.authRequest(profilePath, null, Profile::class.java) }
        assertEquals(userId, (ok.response!!.data as Profile).userId)
        assertEquals(1, refreshes.get())
        // Two requests reach the cloud: the hook's refresh and then the profile request carrying
        // the new token.
        assertEquals(before + 2, CloudStandIn.hits.get())
        assertNotEquals(oldToken, IoTUserInfoCenter.token)
    }
}
