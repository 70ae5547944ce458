/*
 * Handles a logout message pushed by the server: it clears the stored user info and passes a
 * SERVER_NOTIFY_LOGOUT error to the app's token-invalid callback, if one is set.
 */
package com.ixleto.iot.appsdk.libaccount

import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libsignaling.UserMessageNotificationCallback
import com.ixleto.iot.appsdk.libsignaling.UserNotificationMessage

class LogoutNotificationCallback : UserMessageNotificationCallback() {
    override fun onMessage(message: UserNotificationMessage) {
        IoTLogger.i(OpenAccount.TAG, "setTokenInvalidCallback onMessage USER_LOGOUT")
        // Runs before the callback, so the app is told only after the info is cleared.
        IoTUserInfoCenter.clearUserInfo(true)
        OpenAccount.tokenInvalidCallback
            ?.onTokenInvalid(IoTSDKError(ErrorCode.SERVER_NOTIFY_LOGOUT))
    }
}
