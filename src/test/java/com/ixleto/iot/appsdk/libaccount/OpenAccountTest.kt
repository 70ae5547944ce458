/*
 * Runs OpenAccount and related managers against the cloud served by CloudStandIn: registration,
 * login, profile, logout, password reset and change, third-party login, server logout notice,
 * token refresh, cached user entities, head image upload and push client registration. Each
 * callback API goes through SdkRun.call, which yields a pair of result and error, and the
 * cloud-side tables in AccountRoutes and CloudStandIn.store are read directly to confirm what the
 * server holds. setUp starts the SDK and sets the country; tearDown resets the login status and
 * shuts the SDK down, so each test begins logged out.
 */
package com.ixleto.iot.appsdk.libaccount

import com.alibaba.fastjson.JSON
import com.ixleto.iot.appsdk.libaccount.enums.AccountType
import com.ixleto.iot.appsdk.libaccount.enums.PasswordType
import com.ixleto.iot.appsdk.libaccount.enums.UserEntityEnum
import com.ixleto.iot.appsdk.libaccount.enums.UserLoginStatusEnum
import com.ixleto.iot.appsdk.libaccount.model.PushRegisterReq
import com.ixleto.iot.appsdk.libaccount.model.SendCodeReq
import com.ixleto.iot.appsdk.libaccount.model.UserBaseInfo
import com.ixleto.iot.appsdk.libaccount.model.UserLoginReq
import com.ixleto.iot.appsdk.libaccount.model.UserModifyPwdReq
import com.ixleto.iot.appsdk.libaccount.model.UserRegisterReq
import com.ixleto.iot.appsdk.libaccount.model.UserResetPwdReq
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.callback.IoTTokenInvalidCallback
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.dispatch.IoTDispatcher
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.model.Country
import com.ixleto.iot.appsdk.libsdkcfg.IoTSmart
import com.ixleto.iot.appsdk.libsdkcfg.SdkRun
import com.ixleto.iot.appsdk.libsignaling.UserMsgNotificationMgr
import com.ixleto.iot.appsdk.libsignaling.UserNotificationMessage
import com.ixleto.iot.appsdk.libsignaling.UserNotificationType
import java.io.File
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.cloud.AccountRoutes
import standin.cloud.CloudStandIn
import standin.cloud.OssStandIn

@RunWith(RobolectricTestRunner::class)
class OpenAccountTest {
    /**
     * A new address for each test instance, so a registration never collides with an account left
     * in the cloud by an earlier test.
     */
    private val account = "user${System.nanoTime()}@example.com"

    @Before
    fun setUp() {
        assertNull(SdkRun.init())
        val usa = Country("1", "MeiGuo", "USA", "United States", "US")
        // The country is set before any account call, and its result is checked like every other
        // call: true with no error.
        assertEquals(true to null, SdkRun.call<Boolean> { IoTSmart.setCountry(usa, it) })
    }

    @After
    fun tearDown() {
        // loginStatus is reset by hand before uninit, so a test that ends logged in does not leave
        // the next one starting logged in.
        OpenAccount.loginStatus = UserLoginStatusEnum.NOT_LOGIN
        SdkRun.uninit()
    }

    /**
     * Register and login share the account field and default to the password "pw"; both return
     * SdkRun.call's result-and-error pair.
     */
    private fun register(password: String = "pw") = SdkRun.call<Boolean> {
        OpenAccount.register(UserRegisterReq(AccountType.EMAIL.type, account, PasswordType.PASSWORD.type, password, null, null, "Ann"), it)
    }

    private fun login(password: String = "pw") = SdkRun.call<UserBaseInfo> {
        OpenAccount.login(UserLoginReq(AccountType.EMAIL.type, account, PasswordType.PASSWORD.type, password, null, null), it)
    }

    /**
     * Counts every emission of the named dispatcher event from this point on; the counter is read
     * after the action under test.
     */
    private fun counter(event: String) = AtomicInteger().also { n ->
        IoTDispatcher.on(event, object : EventEmitter.EventCallback {
            override fun onEvent(vararg args: Any?) { n.incrementAndGet() }
        })
    }

    @Test
    fun registerLoginProfileAndLogout() {
        val logins = counter("EVENT_USER_LOGIN_SUCCESS")
        val logouts = counter("EVENT_USER_LOGOUT")
        assertEquals(true to null, register())

        val user = login().first!!
        // The user id the cloud assigned is read from AccountRoutes and must match the id login
        // returned.
        val userId = AccountRoutes.users[account]!!.userId
        assertEquals(userId, user.userId)
        assertEquals("Ann", user.nickname)
        assertEquals(1, logins.get())
        assertTrue(OpenAccount.isLoggedIn())
        val token = IoTUserInfoCenter.token
        // The token the SDK saved must map to this user in the cloud's token store.
        assertEquals(userId, CloudStandIn.store.userOf(token))

        val profile = SdkRun.call<UserBaseInfo> { OpenAccount.getUserProfile(it) }.first!!
        assertEquals("Ann", profile.nickname)
        assertEquals(1, IoTUserInfoCenter.accountList.size)

        assertEquals(true to null, SdkRun.call<Boolean> { OpenAccount.logout(it) })
        assertEquals(1, logouts.get())
        // Logout must revoke the token on the cloud side as well, and reset the local user id to
        // -1.
        assertNull(CloudStandIn.store.userOf(token))
        assertEquals(-1L, IoTUserInfoCenter.userId)
    }

    @Test
    fun loginRightAfterLogoutKeepsItsToken() {
        register()
        login()
        assertEquals(true to null, SdkRun.call<Boolean> { OpenAccount.logout(it) })
        login()
        // isLoggedIn is checked only after a 300 ms pause, so the new session must still hold some
        // time after login returns, not only at that moment.
        Thread.sleep(300)
        assertTrue(OpenAccount.isLoggedIn())
    }

    @Test
    fun wrongPasswordIsTheCloudsErrorAndNoLogin() {
        val errors = counter("EVENT_USER_LOGIN_ERROR")
        register()
        val (user, error) = login("wrong")
        assertNull(user)
        assertEquals(30104, error!!.code)
        assertEquals("wrong password", error.message)
        assertEquals(UserLoginStatusEnum.NOT_LOGIN, OpenAccount.loginStatus)
        assertEquals(1, errors.get())
        // A login for an account that was never registered fails with a different code than a
        // wrong password does.
        assertEquals(30103, SdkRun.call<UserBaseInfo> {
            OpenAccount.login(UserLoginReq(AccountType.EMAIL.type, "nobody", PasswordType.PASSWORD.type, "pw", null, null), it)
        }.second!!.code)
    }

    @Test
    fun codeResetAndChangeOfPassword() {
        register()
        assertEquals(true to null, SdkRun.call<Boolean> { OpenAccount.sendCode(SendCodeReq(account, 1), it) })
        // A reset with the code "0", which is not the code that was sent, is refused with 30105
        // before the real code is tried.
        assertEquals(30105, SdkRun.call<Boolean> { OpenAccount.resetPassword(UserResetPwdReq(account, "pw2", "0"), it) }.second!!.code)
        // The code the cloud issued for this account is read straight from AccountRoutes.codes.
        val code = AccountRoutes.codes[account]!!
        assertEquals(true to null, SdkRun.call<Boolean> { OpenAccount.resetPassword(UserResetPwdReq(account, "pw2", code), it) })
        // After the reset the old password gets the wrong-password code 30104 and the new one logs
        // in with no error.
        assertEquals(30104, login().second!!.code)
        assertNull(login("pw2").second)

        // modifyPassword takes the old password first and the new one second; a wrong old password
        // gets 30104.
        assertEquals(30104, SdkRun.call<Boolean> { OpenAccount.modifyPassword(UserModifyPwdReq("bad", "pw3"), it) }.second!!.code)
        assertEquals(true to null, SdkRun.call<Boolean> { OpenAccount.modifyPassword(UserModifyPwdReq("pw2", "pw3"), it) })
        assertEquals("pw3", AccountRoutes.users[account]!!.password)
    }

    @Test
    fun thirdLoginOpensASessionForTheCodesAccount() {
        val user = SdkRun.call<UserBaseInfo> { OpenAccount.thirdLogin("auth-42", it) }.first!!
        // The cloud account made by third-party login is keyed by "third-" plus the auth code.
        assertEquals(AccountRoutes.users["third-auth-42"]!!.userId, user.userId)
        assertTrue(OpenAccount.isLoggedIn())
    }

    @Test
    fun serverLogoutPushEndsTheSessionAndTellsTheApp() {
        register()
        login()
        var told: IoTSDKError? = null
        // Only this callback signals that the logout notice was handled, so waitFor polls until it
        // has been called.
        OpenAccount.setTokenInvalidCallback(object : IoTTokenInvalidCallback {
            override fun onTokenInvalid(error: IoTSDKError?) { told = error }
        })
        UserMsgNotificationMgr.emitEvent(UserNotificationType.USER_LOGOUT, UserNotificationMessage("1", UserNotificationType.USER_LOGOUT, null))
        SdkRun.waitFor { told != null }
        assertEquals(ErrorCode.SERVER_NOTIFY_LOGOUT.code, told!!.code)
        assertEquals(-1L, IoTUserInfoCenter.userId)
    }

    @Test
    fun expiredTokenIsRefreshedAndTheCallSentAgain() {
        register()
        login()
        val old = IoTUserInfoCenter.token
        // The access token is expired only in the cloud store; the SDK still holds it when the
        // profile call is made.
        CloudStandIn.store.expire(old)

        // The profile call must still succeed, and afterwards the SDK holds a new token that the
        // cloud maps to the same user.
        assertEquals("Ann", SdkRun.call<UserBaseInfo> { OpenAccount.getUserProfile(it) }.first!!.nickname)
        assertNotEquals(old, IoTUserInfoCenter.token)
        assertEquals(AccountRoutes.users[account]!!.userId, CloudStandIn.store.userOf(IoTUserInfoCenter.token))
    }

    @Test
    fun refusedRefreshEndsTheSession() {
        register()
        login()
        // The session's refresh token is used directly against the store with SdkRun.KEY before
        // the SDK makes any call.
        CloudStandIn.store.refresh(IoTUserInfoCenter.refreshToken, SdkRun.KEY)

        // The profile call then fails with 30314, and both loginStatus and isLoggedIn must show
        // the user logged out.
        assertEquals(30314, SdkRun.call<UserBaseInfo> { OpenAccount.getUserProfile(it) }.second!!.code)
        assertEquals(UserLoginStatusEnum.NOT_LOGIN, OpenAccount.loginStatus)
        assertFalse(OpenAccount.isLoggedIn())
    }

    @Test
    fun userEntityIsCachedAndUpdatedIncrementally() {
        register()
        login()
        val id = UserEntityEnum.LIVE_PLAY_DURATION_LIMIT.id
        assertEquals("600" to null, SdkRun.call<String> { UserEntityMgr.getUserEntity(UserEntityEnum.LIVE_PLAY_DURATION_LIMIT, it) })

        val own = AccountRoutes.entities[AccountRoutes.users[account]!!.userId]!!
        // The new value carries a time one second past now, later than when the first fetch ran.
        own[id] = AccountRoutes.Entity("900", System.currentTimeMillis() + 1000)
        // Asked again for the same id, now by number, the answer is still 600 although the cloud
        // already holds 900.
        assertEquals("600" to null, SdkRun.call<String> { UserEntityMgr.getUserEntity(id, it) })
        // An id missing from the cache makes a request, which asks only for changes since the cache.
        val all = SdkRun.call<com.alibaba.fastjson.JSONObject> { UserEntityMgr.getUserEntities(listOf(id, 7), it) }.first!!
        // The batch answer is keyed by the id as a string and carries the newer value 900.
        assertEquals("900", all.getJSONObject("$id").getString("value"))
    }

    @Test
    fun headImageIsUploadedStoredAndShownInTheProfile() {
        register()
        login()
        val image = File.createTempFile("head", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }

        // The returned URL must serve the uploaded bytes and become the saved head image and the
        // profile's headImg.
        val url = SdkRun.call<String> { OpenAccount.updateHeadImage(image.path, it) }.first!!
        // The cloud profile keeps the uploaded file's name, which is also the key into
        // OssStandIn.files.
        val fileName = AccountRoutes.users[account]!!.avatar!!
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), OssStandIn.files[fileName])
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), URL(url).readBytes())
        assertEquals(url, IoTUserInfoCenter.headImage)

        assertEquals(url, SdkRun.call<UserBaseInfo> { OpenAccount.getUserProfile(it) }.first!!.headImg)
        assertFalse(OssMgr.putFile(url, File(image.path + ".missing")))
    }

    @Test
    fun pushClientIsRegisteredAndUnregistered() {
        register()
        login()
        val userId = AccountRoutes.users[account]!!.userId
        // Holds the code of the last answer: the response code on success, the error code on
        // failure, and 0 while none has come.
        val result = object : IoTCallback {
            var code = 0
            override fun onResponse(request: IoTRequest, response: IoTResponse) { code = response.code }
            override fun onFailure(request: IoTRequest?, exception: IoTSDKError) { code = exception.code }
        }
        ThirdPushApi.register(PushRegisterReq("reg-1", 3, "Asia/Shanghai"), result)
        SdkRun.waitFor { result.code != 0 }
        assertEquals(200, result.code)
        val client = AccountRoutes.pushClients[userId]!!
        assertEquals("reg-1", client["regId"])
        // clientExt is stored as a JSON string and must include a Brand key.
        assertTrue(JSON.parseObject(client["clientExt"] as String).containsKey("Brand"))

        // Set back to 0 so the next waitFor waits for the unregister answer rather than returning
        // on the old register one.
        result.code = 0
        ThirdPushApi.unregister(result)
        SdkRun.waitFor { result.code != 0 }
        assertNull(AccountRoutes.pushClients[userId])
    }
}
