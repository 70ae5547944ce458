/*
 * Takes one scene through the whole DeviceSceneMgr lifecycle, using the cloud routes set up by
 * DeviceCloudTest. Two scenes are created for a camera owned by a new user, then listed plainly
 * and with details, executed, disabled, updated, read back and deleted. Each step goes through
 * call, which yields a pair of result and error, so a success check asserts that the error half is
 * null. SceneRoutes.invoked records service invocations by iotId and identifier, which shows
 * whether executing a scene reached the camera.
 */
package com.ixleto.iot.appsdk.libscene

import com.ixleto.iot.appsdk.libscene.enums.SceneModeEnum
import com.ixleto.iot.appsdk.libscene.model.SceneAction
import com.ixleto.iot.appsdk.libscene.model.SceneActionParams
import com.ixleto.iot.appsdk.libscene.model.SceneCondition
import com.ixleto.iot.appsdk.libscene.model.SceneConditionParams
import com.ixleto.iot.appsdk.libscene.model.SceneCreateReq
import com.ixleto.iot.appsdk.libscene.model.SceneCreateRsp
import com.ixleto.iot.appsdk.libscene.model.SceneListItem
import com.ixleto.iot.appsdk.libscene.model.SceneListRsp
import com.ixleto.iot.appsdk.libscene.model.SceneUpdateBasicReq
import com.ixleto.iot.appsdk.libscene.model.SceneUpdateReq
import com.ixleto.iot.appsdk.libuserdevicemgr.DeviceCloudTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.cloud.SceneRoutes

@RunWith(RobolectricTestRunner::class)
class DeviceSceneMgrTest : DeviceCloudTest() {

    /**
     * Builds an enabled ANY-mode scene with one condition and one action on the given device name.
     * It fires when powerstate equals 1 and invokes PTZActionCtrl with ActionType 1.
     */
    private fun req(name: String, cam: String) = SceneCreateReq(name, true, SceneModeEnum.ANY,
        listOf(SceneCondition("trigger/thing/property", SceneConditionParams("pk", cam, null, "powerstate", "==", 1))),
        listOf(SceneAction("action/thing/invokeService", SceneActionParams("pk", cam, "PTZActionCtrl", "{\"ActionType\":1}"))))

    @Test
    fun scenesAreCreatedListedWithDetailsUpdatedExecutedAndDeleted() {
        val (alice, _) = newUser("alice")
        val cam = device(alice)
        // Only the first scene's id is kept. The second scene, "day", exists so that the list has
        // two entries.
        val id = (call { DeviceSceneMgr.sceneCreate(req("night", cam.deviceName), it) }.first as SceneCreateRsp).sceneId
        call { DeviceSceneMgr.sceneCreate(req("day", cam.deviceName), it) }

        // the plain list carries no mode; fetchDetails fills it in from each scene's detail
        val plain = call { DeviceSceneMgr.sceneList(1, 10, it) }.first as SceneListRsp
        assertEquals(listOf("night", "day"), plain.sceneList!!.map { it.name })
        assertNull(plain.sceneList!![0].mode)
        // Page 1 with page size 1 and details requested: total still counts both scenes, while the
        // page holds only one.
        val full = call { DeviceSceneMgr.sceneList(1, 1, it, true) }.first as SceneListRsp
        assertEquals(2, full.total)
        assertEquals("any", full.sceneList!!.single().mode)
        assertEquals("PTZActionCtrl", full.sceneList!!.single().actions!!.single().params.identifier)

        assertNull(call { DeviceSceneMgr.sceneExecute(id, it) }.second)
        // One execution leads to exactly one PTZActionCtrl invocation recorded for the camera's
        // iotId.
        assertEquals(1, SceneRoutes.invoked[cam.iotId]!!["PTZActionCtrl"])

        // disabled by the basic update, the scene no longer runs
        assertNull(call { DeviceSceneMgr.sceneUpdate(SceneUpdateBasicReq(id, "night off", false), it) }.second)
        assertEquals(SceneRoutes.SCENE_DISABLED, call { DeviceSceneMgr.sceneExecute(id, it) }.second!!.code)
        // The full update replaces the name, enable flag, mode, conditions and actions, so the
        // scene is enabled again, in ALL mode, with empty lists.
        val update = SceneUpdateReq(id, "night", true, SceneModeEnum.ALL, emptyList(), emptyList())
        assertNull(call { DeviceSceneMgr.sceneUpdate(update, it) }.second)
        val detail = call { DeviceSceneMgr.sceneDetail(id, it) }.first as SceneListItem
        assertEquals(listOf("night", "all", "true"), listOf(detail.name, detail.mode, detail.enable.toString()))

        assertNull(call { DeviceSceneMgr.sceneDelete(id, it) }.second)
        // After deletion the detail call fails with SCENE_NOT_FOUND rather than returning an empty
        // item.
        assertEquals(SceneRoutes.SCENE_NOT_FOUND, call { DeviceSceneMgr.sceneDetail(id, it) }.second!!.code)
    }
}
