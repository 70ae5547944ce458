/*
 * Exposes JvmStatic entry points for reading and writing device entities by iotId, each forwarding
 * its arguments unchanged to one shared DeviceEntityMgrBase. That base is built lazily on first
 * use from GatewayAPIUtil, the ThingModel server API and the tag "DeviceEntityMgr", and is then
 * reused by every later call. Entities can be addressed by raw Int ids, by DeviceEntityEnum, or by
 * a DeviceEntityDimensionEnum plus an id list. Reads report through OnResultListener and writes
 * through IoTCallback.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.constants.IoTServerAPI
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceEntityDimensionEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceEntityEnum

/**
 * 设备信息管理器
 */
object DeviceEntityMgr {
    /**
     * Kotlin's lazy defaults to synchronized mode, so concurrent first calls from several threads
     * still create only one base manager.
     */
    private val baseMgrLazy = lazy { createBaseMgr() }

    /**
     * 获取设备所有属性
     */
    @JvmStatic
    fun getDeviceEntities(
        iotId: String, listener: OnResultListener<JSONObject>?
    ) {
        // Fetches the device's entities as one JSONObject; a null listener is passed through as
        // is.
        getBaseMgr().getDeviceEntities(iotId, listener)
    }

    /**
     * 获取设备属性，DeviceEntityEnum中已实现的属性Id，其他属性Id自行传
     * 返回String
     */
    @JvmStatic
    fun getDeviceEntity(iotId: String, entityId: Int, listener: OnResultListener<String>) {
        // Raw Int overload for ids not covered by DeviceEntityEnum; the value is delivered as a
        // String.
        getBaseMgr().getDeviceEntity(iotId, entityId, listener)
    }

    /**
     * 设置设备属性，DeviceEntityEnum中已实现的属性Id，其他属性Id自行传
     * value类型为String
     */
    @JvmStatic
    fun setDeviceEntity(iotId: String, entityId: Int, value: String, ioTCallback: IoTCallback?) {
        getBaseMgr().setDeviceEntity(iotId, entityId, value, ioTCallback)
    }

    /**
     * 获取设备属性
     */
    @JvmStatic
    fun getDeviceEntities(
        iotId: String,
        entityType: DeviceEntityDimensionEnum,
        attributeIdList: List<Int>,
        listener: OnResultListener<JSONObject>?
    ) {
        // The dimension enum selects the entity type that the listed ids are read under.
        getBaseMgr().getDeviceEntities(iotId, entityType, attributeIdList, listener)
    }

    /**
     * 获取设备属性 DeviceEntityEnum 为已实现的属性，剩余属性需自行实现
     */
    @JvmStatic
    fun getDeviceEntity(iotId: String, entityEnum: DeviceEntityEnum, listener: OnResultListener<String>) {
        getBaseMgr().getDeviceEntity(iotId, entityEnum, listener)
    }

    /**
     * 设置设备属性 DeviceEntityEnum 为已实现的属性，剩余属性需自行实现
     */
    @JvmStatic
    fun setDeviceEntity(iotId: String, entityEnum: DeviceEntityEnum, value: String, ioTCallback: IoTCallback?) {
        getBaseMgr().setDeviceEntity(iotId, entityEnum, value, ioTCallback)
    }

    /**
     * 获取设备属性
     */
    @JvmStatic
    fun getDeviceEntities(
        iotId: String, attributeIdList: List<Int>, listener: OnResultListener<JSONObject>?
    ) {
        getBaseMgr().getDeviceEntities(iotId, attributeIdList, listener)
    }

    /**
     * 设置设备属性
     */
    @JvmStatic
    fun setDeviceEntities(
        iotId: String, attributeMap: Map<DeviceEntityEnum, String>, ioTCallback: IoTCallback?
    ) {
        // Writes several enum-keyed values in one call, each given as a String.
        getBaseMgr().setDeviceEntities(iotId, attributeMap, ioTCallback)
    }


    /**
     * Public accessor, so other code shares the same lazily created instance instead of building
     * its own.
     */
    fun getBaseMgr(): DeviceEntityMgrBase = baseMgrLazy.value

    /**
     * 创建DeviceEntityMgrBase
     */
    fun createBaseMgr(): DeviceEntityMgrBase {
        // Calling this directly builds a new, separate base each time; only baseMgrLazy keeps one.
        return DeviceEntityMgrBase(GatewayAPIUtil, IoTServerAPI.ThingModel, "DeviceEntityMgr")
    }
}
