/*
 * Wraps the device-group endpoints of the gateway API. Each method packs its arguments into a
 * small key/value map, wraps the caller's IoTCallback in an IoTCallbackWrapper and hands both to
 * GatewayAPIUtil.authRequest with a fixed path. Nothing is returned and no state is kept, so calls
 * can be made in any order and results arrive only through the callback. groupList is the one call
 * that passes a response type; the others pass null.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallbackWrapper
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GroupListRsp

object DeviceGroupMgr {

    /**
     * add devices to a device group
     */
    @JvmStatic
    fun groupAddDevice(groupId: Long, iotIdList: List<String>, ioTCallback: IoTCallback) {
        // The map keys are the field names put in the request body, so renaming one changes what
        // is sent for this path.
        val bodyMap = mapOf(
            Pair("groupId", groupId),
            Pair("iotIdList", iotIdList)
        )
        GatewayAPIUtil.authRequest("/client/device/group/device/add", bodyMap, IoTCallbackWrapper(ioTCallback), null)
    }

    /**
     * create device group
     */
    @JvmStatic
    fun groupCreate(name: String, iotIdList: List<String>?, ioTCallback: IoTCallback) {
        // iotIdList is nullable and goes into the map as is, so a group can be requested with no
        // device list; this method does no null or empty check.
        val bodyMap = mapOf(
            Pair("iotIdList", iotIdList),
            Pair("name", name)
        )
        GatewayAPIUtil.authRequest("/client/device/group/create", bodyMap, IoTCallbackWrapper(ioTCallback), null)
    }

    /**
     * delete device group
     */
    @JvmStatic
    fun groupDelete(groupId: Long, ioTCallback: IoTCallback) {
        val bodyMap = mapOf(
            Pair("groupId", groupId)
        )
        GatewayAPIUtil.authRequest("/client/device/group/delete", bodyMap, IoTCallbackWrapper(ioTCallback), null)
    }

    /**
     * 删除分组内子设备
     * @param groupId 需要删除的分组Id
     * @param iotIdList 删除设备集合
     */
    @JvmStatic
    fun groupDeleteDevice(groupId: Long, iotIdList: List<String>, ioTCallback: IoTCallback) {
        val bodyMap = mapOf(
            Pair("groupId", groupId),
            Pair("iotIdList", iotIdList)
        )
        GatewayAPIUtil.authRequest("/client/device/group/device/delete", bodyMap, IoTCallbackWrapper(ioTCallback), null)
    }

    /**
     * list device groups by page
     * @param pageNo page number
     * @param pageSize page size
     */
    @JvmStatic
    fun groupList(pageNo: Int, pageSize: Int, ioTCallback: IoTCallback) {
        val bodyMap = mapOf(
            Pair("pageNo", pageNo),
            Pair("pageSize", pageSize)
        )
        // GroupListRsp::class.java is passed so the reply can be typed, and pageNo and pageSize
        // are forwarded without any range check.
        GatewayAPIUtil.authRequest("/client/device/group/list", bodyMap, IoTCallbackWrapper(ioTCallback), GroupListRsp::class.java)
    }

    /**
     * 修改分组名称
     * @param groupId 需要修改的分组Id
     * @param name 修改后的名称
     */
    @JvmStatic
    fun groupUpdate(groupId: Long, name: String, ioTCallback: IoTCallback) {
        val bodyMap = mapOf(
            Pair("groupId", groupId),
            Pair("name", name)
        )
        GatewayAPIUtil.authRequest("/client/device/group/update", bodyMap, IoTCallbackWrapper(ioTCallback), null)
    }

}
