/*
 * Keeps the cloud account session for the process: login state, user info and the token life
 * cycle. Network calls run in GlobalScope coroutines on the IO dispatcher and report through an
 * OnResultListenerWrapper; dataOf turns each gateway reply into data or a thrown IoTSDKError.
 * Logins store tokens in IoTUserInfoCenter and move loginStatus through NOT_LOGIN, LOGIN_WAITING
 * and LOGIN_ALREADY; logout clears both. initTokenInvalidCallback installs the hook the API client
 * uses on an invalid token, and refreshToken is the blocking call that renews the access token.
 */
package com.ixleto.iot.appsdk.libaccount

import com.ixleto.iot.appsdk.libaccount.enums.OssGetUploadUrlType
import com.ixleto.iot.appsdk.libaccount.enums.UserLoginStatusEnum
import com.ixleto.iot.appsdk.libaccount.model.OssGetUploadUrlReq
import com.ixleto.iot.appsdk.libaccount.model.SendCodeReq
import com.ixleto.iot.appsdk.libaccount.model.UserBaseInfo
import com.ixleto.iot.appsdk.libaccount.model.UserLoginReq
import com.ixleto.iot.appsdk.libaccount.model.UserLoginResp
import com.ixleto.iot.appsdk.libaccount.model.UserModifyPwdReq
import com.ixleto.iot.appsdk.libaccount.model.UserProfileRsp
import com.ixleto.iot.appsdk.libaccount.model.UserRegisterReq
import com.ixleto.iot.appsdk.libaccount.model.UserResetPwdReq
import com.ixleto.iot.appsdk.libapiclient.callback.IoTSuspendResponse
import com.ixleto.iot.appsdk.libapiclient.callback.IoTTokenInvalidCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTTokenInvalidCallbackWrapper
import com.ixleto.iot.appsdk.libapiclient.httpclient.IoTAPIClientImpl
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.config.IoTServiceHostMgr
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.constants.IoTServerAPI
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.model.UserAccount
import com.ixleto.iot.appsdk.libsignaling.UserMsgNotificationMgr
import com.ixleto.iot.appsdk.libsignaling.UserNotificationType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * 云平台（COMMON）账号：登录、注册、验证码、密码、个人资料、头像、登出与 token 刷新
 */
object OpenAccount {
    const val TAG = "OpenAccount"

    enum class RefreshResult {
        SUCCESS,
        FAILED,
    }

    /**
     * Volatile because the login coroutines write it on IO threads while callers read it on
     * others.
     */
    @Volatile
    var loginStatus: UserLoginStatusEnum = UserLoginStatusEnum.NOT_LOGIN

    /**
     * Replaced with a new wrapper on each setTokenInvalidCallback call.
     */
    internal var tokenInvalidCallback: IoTTokenInvalidCallbackWrapper? = null

    /**
     * The last result of getLoginUserInfo; logout resets it to null.
     */
    @Volatile
    var cachedUserInfo: UserBaseInfo? = null

    /**
     * When above 0, a refreshed token is given this life in ms, so that the local expiry check
     * and its refresh can be exercised.
     */
    @Volatile
    var testTokenLifeMs: Long = 0

    /**
     * Created on the first refresh and reused by every later one.
     */
    private val refreshUserToken by lazy { RefreshUserToken() }

    /**
     * Sets the gateway's refresh hook, and takes a login kept from an earlier run as current.
     */
    fun initTokenInvalidCallback() {
        // Replaces whatever hook the API client had with one tied to this object.
        IoTAPIClientImpl.tokenInvalidCallback = OpenAccountTokenInvalidCallback()
        // A stored userId above -1 with a non-empty token counts as a kept login, but only while
        // no login is pending or done. For example, userId 42 with a token moves NOT_LOGIN to
        // LOGIN_ALREADY.
        if (loginStatus == UserLoginStatusEnum.NOT_LOGIN && IoTUserInfoCenter.userId > -1
            && IoTUserInfoCenter.token.isNotEmpty()
        ) {
            loginStatus = UserLoginStatusEnum.LOGIN_ALREADY
        }
    }

    /**
     * One instance, so each setTokenInvalidCallback call subscribes the same object.
     */
    private val logoutNotificationCallback by lazy { LogoutNotificationCallback() }

    /**
     * 注册 token 失效回调，多次调用以最后一次为准；服务端推送的登出也经它告知
     */
    @JvmStatic
    fun setTokenInvalidCallback(callback: IoTTokenInvalidCallback) {
        IoTLogger.i(TAG, "call setTokenInvalidCallback")
        tokenInvalidCallback = IoTTokenInvalidCallbackWrapper(callback)
        UserMsgNotificationMgr.subscribe(UserNotificationType.USER_LOGOUT, logoutNotificationCallback)
    }

    /**
     * Both conditions must hold: LOGIN_ALREADY with an empty token reads as logged out.
     */
    @JvmStatic
    fun isLoggedIn(): Boolean =
        loginStatus == UserLoginStatusEnum.LOGIN_ALREADY && IoTUserInfoCenter.token.isNotEmpty()

    @JvmStatic
    fun getLoginUserInfo(): UserBaseInfo {
        // Built fresh from IoTUserInfoCenter on each call; with no accounts stored, an empty
        // UserAccount takes the first account's place.
        val info = UserBaseInfo(
            IoTUserInfoCenter.userId,
            IoTUserInfoCenter.accountList.firstOrNull() ?: UserAccount(),
            IoTUserInfoCenter.nickname,
            IoTServiceHostMgr.REGION_ID,
            IoTUserInfoCenter.headImage
        )
        cachedUserInfo = info
        return info
    }

    /**
     * 账号密码登录
     */
    @JvmStatic
    fun login(req: UserLoginReq, listener: OnResultListener<UserBaseInfo>?) {
        doLogin(IoTServerAPI.Account.ACCOUNT_LOGIN, req, listener)
    }

    /**
     * 三方账号登录（授权码）
     */
    @JvmStatic
    fun thirdLogin(code: String, listener: OnResultListener<UserBaseInfo>?) {
        doLogin(IoTServerAPI.Account.ACCOUNT_THIRD_LOGIN, UserLoginReq(code), listener)
    }

    private fun doLogin(path: String, req: UserLoginReq, listener: OnResultListener<UserBaseInfo>?) {
        val wrapper = OnResultListenerWrapper(listener)
        // A second login while one is pending returns at once, and its listener gets neither
        // onResult nor onError.
        if (loginStatus == UserLoginStatusEnum.LOGIN_WAITING) {
            IoTLogger.w(TAG, "call login too frequent, ignore")
            return
        }
        // Set before the coroutine starts, so a call made right after this one already sees the
        // pending state.
        loginStatus = UserLoginStatusEnum.LOGIN_WAITING
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // dataOf throws for an error or a missing reply, which lands in the catch below.
                val resp = dataOf(
                    GatewayAPIUtil.noAuthRequest(path, req, UserLoginResp::class.java)
                ) as UserLoginResp
                IoTUserInfoCenter.nickname = resp.nickname
                // Stored before the status changes, so the listener's getLoginUserInfo reads the
                // new user.
                IoTUserInfoCenter.setUserInfo(
                    resp.accessToken, resp.userId, resp.accessTokenExpireTime, resp.refreshToken
                )
                loginStatus = UserLoginStatusEnum.LOGIN_ALREADY
                wrapper.onResult(getLoginUserInfo())
            } catch (e: IoTSDKError) {
                // Any failed login returns the status to NOT_LOGIN and lets IoTUserInfoCenter
                // record the failure.
                loginStatus = UserLoginStatusEnum.NOT_LOGIN
                IoTUserInfoCenter.loginError()
                wrapper.onError(e)
            }
        }
    }

    @JvmStatic
    fun register(req: UserRegisterReq, listener: OnResultListener<Boolean>?) =
        send(IoTServerAPI.Account.ACCOUNT_REGISTER, req, false, listener)

    @JvmStatic
    fun sendCode(req: SendCodeReq, listener: OnResultListener<Boolean>?) =
        send(IoTServerAPI.Account.ACCOUNT_CODE_SEND, req, false, listener)

    @JvmStatic
    fun resetPassword(req: UserResetPwdReq, listener: OnResultListener<Boolean>?) =
        send(IoTServerAPI.Account.ACCOUNT_PWD_RESET, req, false, listener)

    @JvmStatic
    fun modifyPassword(req: UserModifyPwdReq, listener: OnResultListener<Boolean>?) =
        send(IoTServerAPI.Account.ACCOUNT_PWD_MODIFY, req, true, listener)

    /**
     * Shared by register, sendCode, resetPassword and modifyPassword; auth selects authRequest,
     * which only modifyPassword uses. The reply's data is discarded, so any reply without an error
     * counts as success.
     */
    private fun send(path: String, req: Any, auth: Boolean, listener: OnResultListener<Boolean>?) {
        val wrapper = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            try {
                dataOf(
                    if (auth) GatewayAPIUtil.authRequest(path, req, null)
                    else GatewayAPIUtil.noAuthRequest(path, req, null)
                )
                wrapper.onResult(true)
            } catch (e: IoTSDKError) {
                wrapper.onError(e)
            }
        }
    }

    /**
     * 获取个人资料，更新本地昵称、账号列表与头像
     */
    @JvmStatic
    fun getUserProfile(listener: OnResultListener<UserBaseInfo>?) {
        val wrapper = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val rsp = dataOf(
                    GatewayAPIUtil.authRequest(
                        IoTServerAPI.Account.ACCOUNT_USER_PROFILE, null, UserProfileRsp::class.java
                    )
                ) as UserProfileRsp
                IoTUserInfoCenter.nickname = rsp.loginName
                IoTUserInfoCenter.accountList = rsp.userAccountList
                // Without an avatar URL the result is built at once; with one, updateLoginUserInfo
                // takes over.
                if (rsp.avatarUrl.isNullOrEmpty()) {
                    wrapper.onResult(getLoginUserInfo())
                } else {
                    updateLoginUserInfo(rsp, listener, wrapper, IoTSDKError(ErrorCode.API_TOKEN_INVALID))
                }
            } catch (e: IoTSDKError) {
                wrapper.onError(e)
            }
        }
    }

    /**
     * 上传头像：取上传地址、上传文件、保存到个人资料；结果为头像下载地址
     */
    @JvmStatic
    fun updateHeadImage(filePath: String, listener: OnResultListener<String>?) {
        val wrapper = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            // The steps run in order: get an upload URL, put the file there, then save the file
            // name to the profile. A missing URL or a failed put ends with UPLOAD_IMG_ERROR before
            // the profile is touched.
            val upload = OssMgr.getUploadUrl(OssGetUploadUrlReq(OssGetUploadUrlType.USER_AVATAR))
            if (upload == null || !OssMgr.putFile(upload.url, filePath)) {
                wrapper.onError(IoTSDKError(ErrorCode.UPLOAD_IMG_ERROR))
                return@launch
            }
            // Asks for a fresh download URL, bypassing the cache; a null result becomes an empty
            // string for UpdateHeadImgCallback.
            val headImg = getUserHeadImgUrl(upload.fileName, true) ?: ""
            // The result reaches the listener through UpdateHeadImgCallback, not from this
            // coroutine.
            GatewayAPIUtil.authRequest(
                IoTServerAPI.Account.ACCOUNT_USER_UPDATE,
                mapOf("avatarUrl" to upload.fileName),
                UpdateHeadImgCallback(wrapper, headImg),
                null
            )
        }
    }

    /**
     * 头像文件名转为下载地址
     */
    suspend fun getUserHeadImgUrl(fileName: String, noCache: Boolean): String? =
        OssDownloadPicCache.getDownloadUrl(fileName, noCache)

    /**
     * 登出：通知服务端，并清除本地用户信息
     */
    @JvmStatic
    fun logout(listener: OnResultListener<Boolean>?) {
        val wrapper = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            // Local state is cleared after the request whatever it returns, so a failed logout
            // still ends the session here. The listener then learns whether the server accepted
            // it.
            val response = GatewayAPIUtil.authRequest(IoTServerAPI.Account.ACCOUNT_LOGOUT, null, null)
            loginStatus = UserLoginStatusEnum.NOT_LOGIN
            cachedUserInfo = null
            IoTUserInfoCenter.clearUserInfo(true)
            try {
                dataOf(response)
                wrapper.onResult(true)
            } catch (e: IoTSDKError) {
                wrapper.onError(e)
            }
        }
    }

    /**
     * Blocks the calling thread: the gateway needs the answer before it resends a request.
     */
    fun refreshToken(): RefreshResult {
        val refreshToken = IoTUserInfoCenter.refreshToken
        // With no stored refresh token there is nothing to exchange, so the call fails without a
        // request.
        if (refreshToken.isNullOrEmpty()) return RefreshResult.FAILED
        // A refused refresh token and an unreachable gateway both leave no response: the session
        // ends either way, so a request is never resent without end.
        val resp = runBlocking { refreshUserToken.refreshToken(refreshToken) }?.data as? UserLoginResp
            ?: return RefreshResult.FAILED
        // When the reply has no new refresh token, the old one is kept.
        IoTUserInfoCenter.setUserInfo(
            resp.accessToken, resp.userId, resp.accessTokenExpireTime, resp.refreshToken ?: refreshToken
        )
        return RefreshResult.SUCCESS
    }

    fun delayExpireTokenTest() {
        if (testTokenLifeMs > 0) {
            // For example, a testTokenLifeMs of 30000 makes the token expire 30 s from now,
            // whatever the server granted.
            IoTUserInfoCenter.accessTokenExpireTime = System.currentTimeMillis() + testTokenLifeMs
        }
    }

    /**
     * The reply's data, or the failure (the server's code and message) as an IoTSDKError.
     */
    private fun dataOf(response: IoTSuspendResponse): Any? {
        // An error already on the response wins; a response with neither an error nor a reply
        // becomes NETWORK_REQUEST_ERROR. The returned data itself may still be null.
        response.error?.let { throw it }
        return (response.response ?: throw IoTSDKError(ErrorCode.NETWORK_REQUEST_ERROR)).data
    }
}
