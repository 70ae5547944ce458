/*
 * Fetches user entity attributes from the special platform. Each fetch goes to a lazily built
 * UserEntityMgrBase that is bound to SpecialGatewayAPIUtil and the special UserEntity API. init
 * acts only when the special cloud platform is supported. It subscribes to the login-success
 * event, so all entities are pulled after every successful login. The public getters do not depend
 * on init; they forward attribute ids and an optional listener straight to the shared manager.
 */
package com.ixleto.iot.appsdk.libaccount

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libaccount.enums.UserEntityEnum
import com.ixleto.iot.appsdk.libapiclient.utils.SpecialGatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.constants.SpecialServerAPI
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.dispatch.IoTDispatcher
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger

object SpecialUserEntityMgr {
    private const val logTag: String = "SpecialUserEntityMgr"

    /**
     * Set on first successful init so later calls skip setup; it stays false if the platform is
     * unsupported, letting a later call retry.
     */
    private var initialized: Boolean = false
    fun init() {
        if(!initialized && IoTCfgCenter.supportCloudPlatformType(
                CloudPlatformTypeEnum.SPECIAL)) {
            initialized = true
            IoTLogger.d(logTag, "init $logTag")
            // The has() check keeps the callback from being registered twice, which would fetch
            // entities twice per login.
            if (!IoTDispatcher.has(
                    "EVENT_SPECIAL_USER_LOGIN_SUCCESS",
                    loginSuccessCallback
                )
            ) {
                IoTDispatcher.on("EVENT_SPECIAL_USER_LOGIN_SUCCESS", loginSuccessCallback)
            }
        }
    }


    /**
     * Built on the first fetch, so no manager exists until an entity is requested.
     */
    private val userEntityMgr = lazy { createUserEntityMgr() }

    private val loginSuccessCallback = object : EventEmitter.EventCallback {
        override fun onEvent(vararg args: Any?) {
            // Event arguments are ignored, and the fetch passes no listener, so its result reaches
            // no caller.
            IoTLogger.d(logTag, "onUserLoginSuccess")
            // 登录认证成功后主动拉取
            getUserEntities()
        }

    }

    @JvmStatic
    fun getUserEntities(listener: OnResultListener<JSONObject>? = null) {
        // Requests every UserEntityEnum id, in declaration order.
        val attributeIdList = UserEntityEnum.entries.map{ it.id }
        return getUserEntities(attributeIdList, listener)
    }

    @JvmStatic
    fun getUserEntity(entityEnum: UserEntityEnum, listener: OnResultListener<String>? = null) {
        getUserEntity(entityEnum.id, listener)
    }

    @JvmStatic
    fun getUserEntities(
        attributeIdList: List<Int>,
        listener: OnResultListener<JSONObject>? = null
    ) {
        return userEntityMgr.value.getUserEntities(attributeIdList, listener)
    }

    @JvmStatic
    fun getUserEntity(
        entityId: Int,
        listener: OnResultListener<String>? = null
    ) {
        return userEntityMgr.value.getUserEntity(entityId, listener)
    }


    private fun createUserEntityMgr(): UserEntityMgrBase {
        // logTag is handed on so the shared base logs under this object's tag.
        return UserEntityMgrBase(SpecialGatewayAPIUtil, SpecialServerAPI.UserEntity, logTag)
    }
}
