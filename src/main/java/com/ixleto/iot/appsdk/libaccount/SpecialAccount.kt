/*
 * Logs a user in and out of the special platform. specialLogin first resolves the special data
 * center through HttpAPIDNS on the main dispatcher. Only if that succeeds does it store the token
 * and report true. The volatile loginStatus is the shared state: it moves to LOGIN_WAITING while
 * the lookup runs, then to LOGIN_ALREADY or back to NOT_LOGIN. First use of the object runs its
 * init block, which sets up the token-invalid callback and SpecialUserEntityMgr before any login.
 */
package com.ixleto.iot.appsdk.libaccount

import com.ixleto.iot.appsdk.libaccount.enums.UserLoginStatusEnum
import com.ixleto.iot.appsdk.libapiclient.callback.IoTTokenInvalidCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTTokenInvalidCallbackWrapper
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libsdkcfg.httpapi.HttpAPIDNS
import com.ixleto.iot.appsdk.libsdkcfg.httpapi.model.DnsInfo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object SpecialAccount {
    private const val logTag = "SpecialAccount"
    @Volatile
    internal var loginStatus: UserLoginStatusEnum = UserLoginStatusEnum.NOT_LOGIN
    init {
        OpenAccount.initTokenInvalidCallback()
        SpecialUserEntityMgr.init()
    }

    /**
     * 此回调供开发者主动调用，用于注册特殊授权登录的token失效清除函数
     * @param callback 回调函数，若调用多次，以最新设置的回调为准执行
     */
    @JvmStatic
    fun setSpecialTokenInvalidCallback(callback: IoTTokenInvalidCallback) {
        IoTLogger.i(logTag, "call setTokenInvalidCallback")
        // Each call replaces the previous wrapper, so only the latest callback is kept.
        specialTokenInvalidCallback = IoTTokenInvalidCallbackWrapper(callback)
    }

    internal var specialTokenInvalidCallback: IoTTokenInvalidCallbackWrapper? = null
    @JvmStatic
    fun specialLogin(token: String, timeoutSec: Int, listener: OnResultListener<Boolean>) {
        // A call made while a lookup is pending returns at once and never calls its listener.
        if(loginStatus == UserLoginStatusEnum.LOGIN_WAITING) {
            IoTLogger.w(logTag, "call specialLogin too frequent, ignore")
            return
        }
        loginStatus = UserLoginStatusEnum.LOGIN_WAITING
        val specialListener = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.Main) {
            val dnsInfo = DnsInfo("specialDataCenter", IoTCfgCenter.specialDataCenterDomain , IoTCfgCenter.specialDataCenterSchema)
            val iotResponse = HttpAPIDNS.getSpecialDNS(dnsInfo, timeoutSec, 5)
            if (iotResponse.error != null) {
                // Status is reset before onError runs, so a listener that retries from onError is
                // not rejected as too frequent.
                loginStatus = UserLoginStatusEnum.NOT_LOGIN
                specialListener.onError(iotResponse.error!!)
                return@launch
            }
            // The token is stored only after the DNS lookup succeeds; a failed lookup leaves the
            // stored token untouched.
            IoTUserInfoCenter.setSpecialLoginToken(token)
            loginStatus = UserLoginStatusEnum.LOGIN_ALREADY
            specialListener.onResult(true)
        }
    }

    @JvmStatic
    fun specialLogout() {
        // A login still pending when this runs will later set LOGIN_ALREADY again.
        IoTUserInfoCenter.clearSpecialUserInfo(true)
        loginStatus = UserLoginStatusEnum.NOT_LOGIN
    }


}
