/*
 * Walks a device group through its whole life with DeviceGroupMgr: created with one device, given
 * a second, stripped of the first, renamed, listed and deleted, each step checked through the
 * cloud's answers.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GroupListRsp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceGroupMgrTest : DeviceCloudTest() {

    @Test
    fun groupsAreCreatedFilledRenamedAndDeleted() {
        val (alice, _) = newUser("alice")
        val cam1 = device(alice)
        val cam2 = device(alice)
        val created = call { DeviceGroupMgr.groupCreate("Home", listOf(cam1.iotId), it) }.first as JSONObject
        // groupCreate's data is a JSON object, and its groupId identifies the group in every later
        // call.
        val groupId = created.getLong("groupId")
        assertNull(call { DeviceGroupMgr.groupAddDevice(groupId, listOf(cam2.iotId), it) }.second)
        assertNull(call { DeviceGroupMgr.groupDeleteDevice(groupId, listOf(cam1.iotId), it) }.second)
        assertNull(call { DeviceGroupMgr.groupUpdate(groupId, "Garden", it) }.second)

        // Asks for page 1 with up to 10 groups; single() fails the test unless the user has
        // exactly one group.
        val list = call { DeviceGroupMgr.groupList(1, 10, it) }.first as GroupListRsp
        val group = list.items.single()
        assertEquals("Garden", group.name)
        assertEquals(listOf(cam2.iotId), group.deviceList!!.map { it.iotId })

        assertNull(call { DeviceGroupMgr.groupDelete(groupId, it) }.second)
        // After deletion the listing's total drops to 0.
        assertEquals(0, (call { DeviceGroupMgr.groupList(1, 10, it) }.first as GroupListRsp).total)
    }
}
