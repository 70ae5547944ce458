/*
 * Gives static entry points for reading and writing device entities through a second gateway
 * setup. Each method forwards its arguments unchanged to one DeviceEntityMgrBase. That instance is
 * built on first use with SpecialGatewayAPIUtil, SpecialServerAPI.DeviceEntity and its own log
 * tag, so all calls share it. The overloads differ only in how entities are named: raw attribute
 * ids, DeviceEntityEnum values, or a dimension plus an id list.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.utils.SpecialGatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.constants.SpecialServerAPI
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceEntityDimensionEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceEntityEnum

/**
 * 设备实体
 */
object SpecialDeviceEntityMgr {

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still build a single
     * manager.
     */
    private val mgrLazy = lazy { createDeviceEntityMgr() }
    fun getDeviceEntityMgr() = mgrLazy.value

    private fun createDeviceEntityMgr() = DeviceEntityMgrBase(SpecialGatewayAPIUtil, SpecialServerAPI.DeviceEntity, "SpecialDeviceEntityMgr")
    /**
     * 获取设备实体
     */
    @JvmStatic
    fun getDeviceEntities(
        iotId: String,
        listener: OnResultListener<JSONObject>?
    ) {
        getDeviceEntityMgr().getDeviceEntities(iotId, listener)
    }

    /**
     * 获取设备实体
     */
    @JvmStatic
    fun getDeviceEntity(
        iotId: String,
        attributeId: Int,
        listener: OnResultListener<String>
    ) {
        getDeviceEntityMgr().getDeviceEntity(iotId, attributeId, listener)
    }

    /**
     * 设置设备实体
     */
    @JvmStatic
    fun setDeviceEntity(
        iotId: String,
        attributeId: Int,
        value: String,
        ioTCallback: IoTCallback?
    ) {
        getDeviceEntityMgr().setDeviceEntity(iotId, attributeId, value, ioTCallback)
    }

    /**
     * 获取设备实体
     */
    @JvmStatic
    fun getDeviceEntities(
        iotId: String,
        entityType: DeviceEntityDimensionEnum,
        attributeIdList: List<Int>,
        listener: OnResultListener<JSONObject>?
    ) {
        getDeviceEntityMgr().getDeviceEntities(iotId, entityType, attributeIdList, listener)
    }

    /**
     * 获取设备实体
     */
    @JvmStatic
    fun getDeviceEntity(iotId: String, entityEnum: DeviceEntityEnum, listener: OnResultListener<String>) {
        getDeviceEntityMgr().getDeviceEntity(iotId, entityEnum, listener)
    }

    /**
     * 设置设备实体
     */
    @JvmStatic
    fun setDeviceEntity(
        iotId: String,
        entityEnum: DeviceEntityEnum,
        value: String,
        ioTCallback: IoTCallback?
    ) {
        getDeviceEntityMgr().setDeviceEntity(iotId, entityEnum, value, ioTCallback)
    }

    /**
     * 获取物模型属性
     */
    @JvmStatic
    fun getDeviceEntities(
        iotId: String,
        attributeIdList: List<Int>,
        listener: OnResultListener<JSONObject>?
    ) {
        getDeviceEntityMgr().getDeviceEntities(iotId, attributeIdList, listener)
    }

    /**
     * Writes several entities in one call.
     */
    @JvmStatic
    fun setDeviceEntities(
        iotId: String,
        attributeMap: Map<DeviceEntityEnum, String>,
        ioTCallback: IoTCallback?
    ) {
        // Each map entry pairs an entity with its new string value, and all of them go to the base
        // manager in one call.
        getDeviceEntityMgr().setDeviceEntities(iotId, attributeMap, ioTCallback)
    }
}
