/*
 * Gets an avatar URL from the profile response, stores it as the shared head image when logged in,
 * and then reports the login user info to the wrapper; when logged out it reports sdkError
 * instead.
 */
package com.ixleto.iot.appsdk.libaccount

import android.text.TextUtils
import com.ixleto.iot.appsdk.libaccount.model.UserBaseInfo
import com.ixleto.iot.appsdk.libaccount.model.UserProfileRsp
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper

suspend fun updateLoginUserInfo(
    userProfileRsp: UserProfileRsp,
    onResultListener: OnResultListener<UserBaseInfo>?,
    onResultListenerWrapper: OnResultListenerWrapper<UserBaseInfo>?,
    sdkError: IoTSDKError
) {
    // The force unwrap throws on a null avatarUrl before any callback runs; the flag is true only
    // when onResultListener is non-null.
    val headImgUrl =
        OpenAccount.getUserHeadImgUrl(userProfileRsp.avatarUrl!!, onResultListener != null)
    if (OpenAccount.isLoggedIn()) {
        // An empty URL still reports the user info but keeps the old head image.
        if (TextUtils.isEmpty(headImgUrl)) {
            onResultListenerWrapper?.onResult(OpenAccount.getLoginUserInfo())
            return
        }
        IoTUserInfoCenter.headImage = headImgUrl
        onResultListenerWrapper?.onResult(OpenAccount.getLoginUserInfo())
    } else {
        onResultListenerWrapper?.onError(sdkError)
    }
}
