/*
 * Checks DeviceEntityMgr against the cloud. Entities written with setDeviceEntity are read back
 * one at a time and in batches, including an id given as a plain number. Read-only entities are
 * refused both singly and inside a batch.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceEntityEnum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceEntityMgrTest : DeviceCloudTest() {

    @Test
    fun entitiesAreSavedAndReadBackIncrementally() {
        val (alice, _) = newUser("alice")
        val cam = device(alice)
        // A null error in the pair means the write succeeded.
        assertNull(call { DeviceEntityMgr.setDeviceEntity(cam.iotId, DeviceEntityEnum.PTZ_PRESET_LIST, "{\"arr\":[]}", it) }.second)
        assertEquals("{\"arr\":[]}", result<String> { DeviceEntityMgr.getDeviceEntity(cam.iotId, DeviceEntityEnum.PTZ_PRESET_LIST, it) }.first)

        // an id that the cache lacks is fetched since the last update and merged with what it holds
        assertNull(call { DeviceEntityMgr.setDeviceEntity(cam.iotId, 7, "seven", it) }.second)
        val all = result<JSONObject> { DeviceEntityMgr.getDeviceEntities(cam.iotId, listOf(1, 7), it) }.first!!
        // The result is keyed by string ids and holds both requested entries, including 7, which
        // no earlier single read had fetched.
        assertEquals(setOf("1", "7"), all.keys)

        assertNull(call { DeviceEntityMgr.setDeviceEntity(cam.iotId, DeviceEntityEnum.MSG_PUSH_SETTING, "08:00-20:00", it) }.second)
        assertEquals("08:00-20:00", result<String> { DeviceEntityMgr.getDeviceEntity(cam.iotId, DeviceEntityEnum.MSG_PUSH_SETTING, it) }.first)
    }

    @Test
    fun readOnlyEntitiesAreRefused() {
        val (alice, _) = newUser("alice")
        val cam = device(alice)
        val refused = call { DeviceEntityMgr.setDeviceEntity(cam.iotId, DeviceEntityEnum.LIVE_PLAY_STRATEGY, "{}", it) }
        assertEquals(ErrorCode.ENTITY_NOT_WRITABLE.code, refused.second!!.code)
        val batch = call { DeviceEntityMgr.setDeviceEntities(cam.iotId, mapOf(DeviceEntityEnum.PTZ_PRESET_LIST to "{}", DeviceEntityEnum.LIVE_PLAY_STRATEGY to "{}"), it) }
        assertEquals(ErrorCode.ENTITY_NOT_WRITABLE.code, batch.second!!.code)
        // A single read-only entity fails the whole batch: not even the writable PTZ_PRESET_LIST
        // is stored, and the device is left with no entities.
        assertEquals(emptySet<String>(), cam.entities.keys)
    }
}
