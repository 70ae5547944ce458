/*
 * Exposes user attribute lookups as static calls that all go to one lazily built
 * UserEntityMgrBase. It is created on the first lookup, with GatewayAPIUtil as the gateway and
 * IoTServerAPI.ThingModel as its IUserEntityAPI. When the COMMON cloud platform is supported, init
 * subscribes to EVENT_USER_LOGIN_SUCCESS, so each login fetches all UserEntityEnum ids. The
 * lookups do not depend on init having run.
 */
package com.ixleto.iot.appsdk.libaccount

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libaccount.enums.UserEntityEnum
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTServerAPI
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.dispatch.IoTDispatcher
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import kotlin.jvm.JvmStatic

object UserEntityMgr {
    /**
     * init sets this before it registers the event, and a second init returns early while it stays
     * true.
     */
    var initialized = false
    private val TAG = UserEntityMgr::class.java.simpleName
    private val mgrBase: UserEntityMgrBase by lazy { createMgrBase() }

    private val onUserLoginSuccess =
        object : EventEmitter.EventCallback {
            override fun onEvent(vararg args: Any?) {
                IoTLogger.d(TAG, "onUserLoginSuccess")
                // With a null listener, the fetched values are not handed to anyone here.
                getUserEntities(null)
            }
        }

    /**
     * 获取用户全部属性
     *
     * @param listener 成功回调属性值对象
     */
    @JvmStatic
    fun getUserEntities(listener: OnResultListener<JSONObject>?) {
        // Maps every UserEntityEnum entry to its id, so the request covers all listed attributes.
        val attributeIdList = UserEntityEnum.entries.map { it.id }
        getUserEntities(attributeIdList, listener)
    }

    /**
     * 根据用户属性获取单个属性值（可能取决于通讯成功情况）
     *
     * @param entityEnum 用户属性枚举
     * @param listener   成功回调属性值对象
     */
    @JvmStatic
    fun getUserEntity(entityEnum: UserEntityEnum, listener: OnResultListener<String>?) {
        getUserEntity(entityEnum.id, listener)
    }

    /**
     * 根据用户属性获取属性值（可能取决于通讯成功情况）
     *
     * @param attributeIdList 用户自定属性id列表
     * @param listener 成功回调属性值对象，key=属性id, value=属性值
     */
    @JvmStatic
    fun getUserEntities(attributeIdList: List<Int>, listener: OnResultListener<JSONObject>?) {
        mgrBase.getUserEntities(attributeIdList, listener)
    }

    /**
     * 根据用户属性获取属性值（可能取决于通讯成功情况）
     *
     * @param entityId 用户自定属性id
     * @param listener 成功回调属性值单个
     */
    @JvmStatic
    fun getUserEntity(entityId: Int, listener: OnResultListener<String>?) {
        mgrBase.getUserEntity(entityId, listener)
    }

    private fun createMgrBase(): UserEntityMgrBase {
        return UserEntityMgrBase(GatewayAPIUtil, IoTServerAPI.ThingModel, TAG)
    }

    fun init() {
        if (initialized) return
        // When COMMON is unsupported, initialized stays false, so a later init checks the platform
        // again.
        if (!IoTCfgCenter.supportCloudPlatformType(CloudPlatformTypeEnum.COMMON))
            return

        initialized = true
        IoTLogger.d(TAG, "init $TAG")
        IoTDispatcher.apply {
            // The has check keeps the same callback from being added twice.
            if (!has("EVENT_USER_LOGIN_SUCCESS", onUserLoginSuccess))
                on("EVENT_USER_LOGIN_SUCCESS", onUserLoginSuccess)
        }
    }
}
