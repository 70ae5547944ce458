/*
 * Decides whether a request that hit an invalid token is retried, by platform. COMMON refreshes
 * the token and retries on every result except FAILED, and a FAILED refresh logs out a logged-in
 * user. SPECIAL logs out a logged-in user and never retries. Any other platform, or a user not
 * logged in, gets false.
 */
package com.ixleto.iot.appsdk.libaccount

import com.ixleto.iot.appsdk.libaccount.enums.UserLoginStatusEnum
import com.ixleto.iot.appsdk.libapiclient.callback.IoTTokenInvalidRefreshCallback
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger

class OpenAccountTokenInvalidCallback : IoTTokenInvalidRefreshCallback {
    override fun onTokenInvalid(sdkMoe: CloudPlatformTypeEnum, sdkError: IoTSDKError?): Boolean {
        IoTLogger.i(
            OpenAccount.TAG,
            "tokenInvalidCallback sdkMoe=$sdkMoe loginStatus=${OpenAccount.loginStatus} $sdkError"
        )
        // 云平台SDK
        if (sdkMoe == CloudPlatformTypeEnum.COMMON) {
            if (OpenAccount.loginStatus != UserLoginStatusEnum.LOGIN_ALREADY) {
                return false
            }
            // refresh token
            val refreshResult = OpenAccount.refreshToken()
            IoTLogger.i(OpenAccount.TAG, "refreshToken result=$refreshResult")
            if (refreshResult == OpenAccount.RefreshResult.SUCCESS) {
                OpenAccount.delayExpireTokenTest()
            }
            // SUCCESS and any other non-FAILED result give true; only FAILED gives false and can
            // lead to a logout.
            val retry = refreshResult != OpenAccount.RefreshResult.FAILED // 认证失败不重试
            // 清除本地用户缓存， 并通知App层用户登出
            if (!retry && OpenAccount.loginStatus == UserLoginStatusEnum.LOGIN_ALREADY) {
                // The status is set to NOT_LOGIN before clearing. The cache is emptied and the app
                // is told only when clearUserInfo returns true.
                OpenAccount.loginStatus = UserLoginStatusEnum.NOT_LOGIN
                if (IoTUserInfoCenter.clearUserInfo()) {
                    OpenAccount.cachedUserInfo = null
                    OpenAccount.tokenInvalidCallback?.onTokenInvalid(sdkError)
                }
            }
            return retry
        } else if (sdkMoe == CloudPlatformTypeEnum.SPECIAL) { // 特定平台MOE
            if (SpecialAccount.loginStatus != UserLoginStatusEnum.LOGIN_ALREADY) {
                return false
            }
            // 清除本地用户缓存， 通知App层用户登出
            SpecialAccount.loginStatus = UserLoginStatusEnum.NOT_LOGIN
            // The app's special callback fires only when clearSpecialUserInfo returns true.
            if (IoTUserInfoCenter.clearSpecialUserInfo()) {
                SpecialAccount.specialTokenInvalidCallback?.onTokenInvalid(sdkError)
            }
            return false
        }
        return false
    }
}
