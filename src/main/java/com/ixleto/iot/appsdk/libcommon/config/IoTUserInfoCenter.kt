/*
 * Keeps the signed-in user's session as a singleton: tokens, expiry, user id, profile fields and
 * account list are written through to shared preferences and reloaded from them when the in-memory
 * value is empty or unset. setUserInfo and setSpecialLoginToken record a login and emit a success
 * event through IoTDispatcher, dropping a repeat of the same token within one second.
 * clearUserInfo and clearSpecialUserInfo emit a logout event and wipe the stored values, but
 * refuse to run within 30 seconds of the last login unless forced. The private login timestamps
 * tie these two windows together.
 */
package com.ixleto.iot.appsdk.libcommon.config

import android.text.TextUtils
import com.ixleto.iot.appsdk.libcommon.dispatch.IoTDispatcher
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.model.UserAccount
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * IoT User info center
 */
object IoTUserInfoCenter {
    private const val LOG_TAG = "IoTUserInfoCenter"

    // store signaling default config
    var signalingConnectTimeout = 4
    /**
     * These signaling values live only in memory; setSignalingConfig overwrites all four at once.
     */
    var signalingReconnectInterval = 1
    var signalingHeartbeatInterval = 10
    var signalingHeartbeatTimeoutCount = 2

    @Volatile
    var token = ""
        /**
         * An empty token removes the preference key instead of saving an empty string, so only a
         * non-empty value survives a process restart.
         */
        private set(value) {
            field = value
            if (TextUtils.isEmpty(value)) {
                SharedPreferenceUtil.remove("SP_KEY_TOKEN")
            } else {
                SharedPreferenceUtil.putString("SP_KEY_TOKEN", value)
            }
        }
        
        get() {
            // An empty field triggers a preference read on every access, so after a clear each
            // read queries storage again until a new token is set.
            if (field.isEmpty()) {
                field = SharedPreferenceUtil.getString("SP_KEY_TOKEN")
            }
            return field
        }
    
    @Volatile
    var specialToken = ""
        /**
         * Same write-through and lazy-reload rules as token, under its own key.
         */
        private set(value) {
            field = value
            if (TextUtils.isEmpty(value)) {
                SharedPreferenceUtil.remove("SP_KEY_SPECIAL_TOKEN")
            } else {
                SharedPreferenceUtil.putString("SP_KEY_SPECIAL_TOKEN", value)
            }
        }
        
        get() {
            if (field.isEmpty()) {
                field = SharedPreferenceUtil.getString("SP_KEY_SPECIAL_TOKEN")
            }
            return field
        }
    
    @Volatile
    var refreshToken: String? = ""
        set(value) {
            // Null and empty both remove the key, so the !! below is reached only when field is
            // neither null nor empty.
            field = value
            if (TextUtils.isEmpty(field)) {
                SharedPreferenceUtil.remove("SP_KEY_REFRESH_TOKEN")
            } else {
                SharedPreferenceUtil.putString("SP_KEY_REFRESH_TOKEN", field!!)
            }
        }
        
        get() {
            if (TextUtils.isEmpty(field)) {
                field = SharedPreferenceUtil.getString("SP_KEY_REFRESH_TOKEN")
            }
            return field
        }

    /** -1 for unknown*/
    @Volatile
    var accessTokenExpireTime: Long = -1
        set(value) {
            field = value
            // Any negative value, such as -1 for unknown, removes the stored expiry.
            if (value < 0) {
                SharedPreferenceUtil.remove("SP_KEY_TOKEN_EXPIRE")
            } else {
                SharedPreferenceUtil.putLong(
                    "SP_KEY_TOKEN_EXPIRE", value
                )
            }

        }
        
        get() {
            // Only a positive value is trusted as cached; 0 or -1 makes every read fall back to
            // storage with default -1.
            if (field > 0) {
                return field
            }
            field = SharedPreferenceUtil.getLong("SP_KEY_TOKEN_EXPIRE", -1)
            return field
        }

    var nickname: String? = ""
        set(value) {
            field = value
            if (TextUtils.isEmpty(field)) {
                SharedPreferenceUtil.remove("SP_KEY_USER_NICKNAME")
            } else {
                SharedPreferenceUtil.putString("SP_KEY_USER_NICKNAME", field!!)
            }
        }

        get() {
            if (TextUtils.isEmpty(field)) {
                field = SharedPreferenceUtil.getString("SP_KEY_USER_NICKNAME", "")
            }
            return field
        }

    var headImage: String? = ""
        set(value) {
            field = value
            if (TextUtils.isEmpty(field)) {
                SharedPreferenceUtil.remove("SP_KEY_USER_HEAD_IMG")
            } else {
                SharedPreferenceUtil.putString("SP_KEY_USER_HEAD_IMG", field!!)
            }
        }

        get() {
            if (TextUtils.isEmpty(field)) {
                field = SharedPreferenceUtil.getString("SP_KEY_USER_HEAD_IMG", "")
            }
            return field
        }

    /**
     * The list is stored as a single JSON string and an empty list removes the key.
     */
    var accountList: List<UserAccount> = emptyList()
        set(value) {
            field = value
            if (field.isEmpty()) {
                SharedPreferenceUtil.remove("SP_KEY_USER_ACCOUNT_LIST")
            } else {
                SharedPreferenceUtil.putString(
                    "SP_KEY_USER_ACCOUNT_LIST",
                    JsonUtils.toJsonString(field)
                )
            }
        }

        get() {
            if (field.isEmpty()) {
                val json =
                    SharedPreferenceUtil.getString("SP_KEY_USER_ACCOUNT_LIST", "")
                if (!TextUtils.isEmpty(json)) {
                    val tmp = JsonUtils.parseArray(json, UserAccount::class.java)
                    // A failed or empty parse leaves the field empty, so the next read parses the
                    // stored JSON again.
                    if (tmp != null && tmp.isNotEmpty()) {
                        field = tmp
                    }
                }
            }
            return field
        }

    @Volatile
    var userId: Long = -1
        set(value) {
            field = value
            if (field < 0) {
                SharedPreferenceUtil.remove("SP_KEY_USERID")
            } else {
                SharedPreferenceUtil.putLong("SP_KEY_USERID", field)
            }
        }
        
        get() {
            // Any value from 0 upward counts as a known id; the setter likewise keeps 0 and
            // removes only negatives.
            if (field > -1) {
                return field
            }
            field = SharedPreferenceUtil.getLong("SP_KEY_USERID", -1)
            return field
        }

    /** login time records*/
    @Volatile
    private var userLoginTime: Long = 0

    /**
     * Each login time feeds both the one-second repeat check in its setter and the 30-second guard
     * in its clear method; 0 means no recent login.
     */
    @Volatile
    private var specialLoginTime: Long = 0

    /**
     * 配置信令参数
     * @param connectTimeout 连接超时
     * @param reconnectInterval 信令连接重连频率
     * @param heartbeatInterval 信令发心跳频率
     * @param heartbeatTimeoutCount 心跳无响应超时次数
     */
    fun setSignalingConfig(
        connectTimeout: Int,
        reconnectInterval: Int,
        heartbeatInterval: Int,
        heartbeatTimeoutCount: Int
    ) {
        signalingConnectTimeout = connectTimeout
        signalingReconnectInterval = reconnectInterval
        signalingHeartbeatInterval = heartbeatInterval
        signalingHeartbeatTimeoutCount = heartbeatTimeoutCount
    }

    /**
     * Save the special platform login token
     */
    fun setSpecialLoginToken(token: String) {
        val cur = System.currentTimeMillis()
        // Example: the same token again 999 ms after the last call is dropped with no event; a
        // different token always proceeds.
        if (specialToken == token && cur - specialLoginTime < 1000L) {
            IoTLogger.i(LOG_TAG, "setSpecialLoginToken repeat")
            return
        }
        specialLoginTime = cur
        specialToken = token
        IoTDispatcher.emit("EVENT_SPECIAL_USER_LOGIN_SUCCESS")
    }

    /**
     * Save user's login information
     * [userId] must large then -1, otherwise error not save
     * [refreshToken] could be empty
     */
    fun setUserInfo(token: String, userId: Long, accessTokenExpireTime: Long, refreshToken: String?) {
        val cur = System.currentTimeMillis()
        // The repeat check compares only the token, so a call with the same token but another
        // userId inside one second is also dropped.
        if (this.token == token && cur - userLoginTime < 1000L) {
            IoTLogger.i(LOG_TAG, "setUserInfo userId=$userId repeat")
            return
        }
        IoTLogger.i(LOG_TAG, "setUserInfo userId=$userId")
        userLoginTime = cur
        // All fields are written before the event is emitted, so listeners read the new login.
        this.token = token
        this.userId = userId
        this.accessTokenExpireTime = accessTokenExpireTime
        this.refreshToken = refreshToken
        IoTDispatcher.emit("EVENT_USER_LOGIN_SUCCESS")
    }

    fun clearSpecialUserInfo(isForceLogout: Boolean = false): Boolean {
        // Both platform support and a stored special token are required; otherwise nothing is
        // emitted and false is returned.
        if (IoTCfgCenter.supportCloudPlatformType(CloudPlatformTypeEnum.SPECIAL) && !TextUtils.isEmpty(specialToken)) {

            if (isForceLogout) {
                // With the time set to 0, the elapsed time is the full current epoch time, far
                // above 30000, so the clear always goes ahead.
                specialLoginTime = 0
            }

            val cur = System.currentTimeMillis()
            // Example: a login at time t followed by this call at t plus 10 s is ignored and
            // returns false.
            if (cur - specialLoginTime < 30000L) {
                // Ignore if called within 30s of the last login
                IoTLogger.w(LOG_TAG, "clearSpecialUserInfo ignore")
                return false
            } else {
                IoTLogger.i(LOG_TAG, "clearSpecialUserInfo")
                // The event fires before the token is emptied, so listeners can still read the old
                // special token.
                IoTDispatcher.emit(
                    "EVENT_SPECIAL_USER_LOGOUT",
                    CloudPlatformTypeEnum.SPECIAL
                )

                // Empty user information
                specialToken = ""
                return true
            }
        } else {
            return false
        }
    }

    /**
     * Clear user's login information
     * [isForceLogout] need immediately logout
     */
    fun clearUserInfo(isForceLogout: Boolean = false): Boolean {
        // support common cloud platform & exist userId, then need clear user info
        if (IoTCfgCenter.supportCloudPlatformType(CloudPlatformTypeEnum.COMMON) && userId > -1) {

            if (isForceLogout) {
                userLoginTime = 0
            }

            val cur = System.currentTimeMillis()
            // Same 30-second window as the special logout, measured from userLoginTime.
            if (cur - userLoginTime < 30000L) {
                // Ignore if called within 30s of the last login
                IoTLogger.i(LOG_TAG, "clearUserInfo ignore. $userId")
                return false
            } else {
                IoTLogger.i(LOG_TAG, "clearUserInfo $userId")
                // Listeners receive the event while userId and the profile fields still hold the
                // old values.
                IoTDispatcher.emit(
                    "EVENT_USER_LOGOUT",
                    CloudPlatformTypeEnum.COMMON
                )

                // Empty user information
                userId = -1
                nickname = ""
                accountList = emptyList()
                headImage = ""
                refreshToken = ""
                accessTokenExpireTime = -1
                // setUserInfo replaces userLoginTime with the current time, so a login during the
                // 200 ms wait leaves the captured value stale and keeps the new token; a forced
                // logout captured 0 here.
                val loginTime = userLoginTime
                GlobalScope.launch {
                    // Clear the token after a short delay, unless a new login has happened since
                    delay(200)
                    if (userLoginTime == loginTime) {
                        token = ""
                    }
                }
                // true is returned once the event is emitted, while the token stays readable until
                // the delayed coroutine clears it.
                return true
            }
        } else {
            return false
        }
    }

    /**
     * notify login error
     */
    fun loginError() {
        // Only logs and emits the error event; no stored session value changes.
        IoTLogger.i(LOG_TAG, "loginError")
        IoTDispatcher.emit("EVENT_USER_LOGIN_ERROR")
    }
}
