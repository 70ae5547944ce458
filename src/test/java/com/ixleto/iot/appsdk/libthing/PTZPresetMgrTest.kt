/*
 * Exercises PTZPresetMgr against the cloud set up by DeviceCloudTest, using only a device's iotId
 * to build each manager. Presets are added with either a name or a picture, read back by fresh
 * managers, renamed and removed. The test ends by checking the JSON left in the device's
 * PTZ_PRESET_LIST entity. Because every manager after the first starts empty, whatever it lists or
 * matches has to come from that stored entity. The second test adds through two managers that
 * never read the list and checks that both presets are kept, newest first.
 */
package com.ixleto.iot.appsdk.libthing

import android.graphics.Bitmap
import android.graphics.Color
import com.ixleto.iot.appsdk.libthing.model.PTZPresetReq
import com.ixleto.iot.appsdk.libthing.model.PTZPresetRspItem
import com.ixleto.iot.appsdk.libuserdevicemgr.DeviceCloudTest
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceEntityEnum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.cloud.OssStandIn
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class PTZPresetMgrTest : DeviceCloudTest() {

    @Test
    fun presetsAreAddedWithTheirPictureListedRenamedAndRemoved() {
        val (alice, _) = newUser("alice")
        val cam = device(alice)
        val mgr = PTZPresetMgr(cam.iotId)
        // A freshly bound device has no stored presets, so the first read yields an empty list
        // rather than null.
        assertEquals(emptyList<PTZPresetRspItem>(), result<List<PTZPresetRspItem>> { mgr.getPresetList(it) }.first)

        // A preset added with a name string carries no picture, so its picUrl stays null.
        val door = result<PTZPresetRspItem> { mgr.addPreset(PTZPresetReq("10,20", "door"), it) }.first!!
        assertNull(door.picUrl)
        val picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        // The second request passes a Bitmap where the first passed a name, and the returned item
        // is expected to carry a picId and a picUrl.
        val gate = result<PTZPresetRspItem> { mgr.addPreset(PTZPresetReq("30,40", picture), it) }.first!!
        // the picture went to object storage under the name the cloud gave, and its URL serves it
        assertTrue(OssStandIn.files.containsKey(gate.picId))
        // The URL is fetched and compared byte for byte with what OssStandIn.files holds under
        // picId, which ties the returned URL to the uploaded object.
        assertTrue(URL(gate.picUrl).readBytes().contentEquals(OssStandIn.files[gate.picId]))

        // a new manager reads the presets back from the device entity, newest first, picture URLs signed again
        val loaded = result<List<PTZPresetRspItem>> { PTZPresetMgr(cam.iotId).getPresetList(it) }.first!!
        assertEquals(listOf("30,40", "10,20"), loaded.map { it.ptz })
        assertNotNull(loaded[0].picUrl)

        val reloaded = PTZPresetMgr(cam.iotId)
        result<List<PTZPresetRspItem>> { reloaded.getPresetList(it) }
        // copy keeps ptz "10,20" and changes only the name, which is what the stored JSON at the
        // end shows.
        assertEquals(true, result<Boolean> { reloaded.updatePreset(door.copy(name = "front door"), it) }.first)
        assertEquals(true, result<Boolean> { reloaded.removePreset(gate, it) }.first)
        // a preset that is not there is neither renamed nor removed
        assertEquals(false, result<Boolean> { reloaded.removePreset(gate, it) }.first)
        // An item with ptz "0,0" matches no stored preset, so the update reports false rather than
        // an error.
        assertEquals(false, result<Boolean> { reloaded.updatePreset(PTZPresetRspItem("0,0", "x", null, null), it) }.first)

        // what the device entity holds now
        val stored = cam.entities[DeviceEntityEnum.PTZ_PRESET_LIST.id.toString()]!!.first
        // Only the first preset is left after the other is removed, and its entry holds just name
        // and ptz because it was added without a picture.
        assertEquals("{\"arr\":[{\"name\":\"front door\",\"ptz\":\"10,20\"}]}", stored)
    }

    @Test
    fun aPresetAddedBeforeTheListWasReadKeepsTheStoredOnes() {
        val (alice, _) = newUser("alice")
        val cam = device(alice)
        result<PTZPresetRspItem> { PTZPresetMgr(cam.iotId).addPreset(PTZPresetReq("10,20", "door"), it) }
        result<PTZPresetRspItem> { PTZPresetMgr(cam.iotId).addPreset(PTZPresetReq("30,40", "gate"), it) }

        val stored = cam.entities[DeviceEntityEnum.PTZ_PRESET_LIST.id.toString()]!!.first
        // Neither manager read the list before adding, yet the stored array holds both presets
        // with the later one first, so an add keeps what the entity already held.
        assertEquals("{\"arr\":[{\"name\":\"gate\",\"ptz\":\"30,40\"},{\"name\":\"door\",\"ptz\":\"10,20\"}]}", stored)
    }
}
