/*
 * Covers the device list, nickname and unbind, detail and child queries, battery history, product
 * thumbnails and waking a device. Each is called on UserDeviceMgr or DeviceWakeUpMgr, and its
 * result is read from a pair of data and error. Devices are put into the store first, either bound
 * to the user or left unbound, and each assertion then checks what the cloud calls return for
 * them.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceNodeTypeEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceChildListReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceListReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceListResp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ElectricQuantityReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ElectricQuantityRsp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.cloud.DeviceStore

@RunWith(RobolectricTestRunner::class)
class UserDeviceMgrTest : DeviceCloudTest() {

    /**
     * Fetches the list in one request and casts the pair's data to DeviceListResp.
     */
    private fun list() = call { UserDeviceMgr.getDeviceList(DeviceListReq(1, 20), it) }.first as DeviceListResp

    @Test
    fun listRenameAndUnbindGoThroughTheCloud() {
        val (alice, _) = newUser("alice")
        assertEquals(emptyList<DeviceInfo>(), list().data)

        val cam1 = device(alice)
        // A bound device that is not active is still listed.
        val cam2 = device(alice, DeviceStatus.NOT_ACTIVE.status)
        assertNull(call { UserDeviceMgr.setDeviceNickname(cam1.iotId, "Front door", it) }.second)
        val devices = list().data.associateBy { it.iotId }
        assertEquals(setOf(cam1.iotId, cam2.iotId), devices.keys)
        // getShowName gives the nickname when one is set and the device name otherwise.
        assertEquals("Front door", devices[cam1.iotId]!!.getShowName())
        assertEquals(cam2.deviceName, devices[cam2.iotId]!!.getShowName())

        assertNull(call { UserDeviceMgr.deviceUnbind(cam1.iotId, it) }.second)
        assertEquals(listOf(cam2.iotId), list().data.map { it.iotId })
        // Unbinding a device that is no longer bound fails with DEVICE_NOT_BOUND rather than
        // succeeding twice.
        assertEquals(DeviceStore.DEVICE_NOT_BOUND, call { UserDeviceMgr.deviceUnbind(cam1.iotId, it) }.second!!.code)
    }

    @Test
    fun detailsQueryUnknownStatusAndChildrenSitUnderTheGateway() {
        val (alice, _) = newUser("alice")
        val gateway = device(alice)
        // The child is not bound to the user; it is linked to the gateway only through
        // parentIotId.
        val child = device().also { it.parentIotId = gateway.iotId }
        val info = DeviceInfo(gateway.iotId, gateway.productKey, gateway.deviceName)
        val detailed = result<List<DeviceInfo>> { UserDeviceMgr.getDeviceDetail(listOf(info), it) }.first!!
        // The detail query fills in status, which the input DeviceInfo did not carry.
        assertEquals(DeviceStatus.ONLINE.status, detailed.single().status)

        val children = call { UserDeviceMgr.getChildDeviceList(DeviceChildListReq(info), it) }.first as DeviceListResp
        assertEquals(child.iotId, children.data.single().iotId)
        assertEquals(DeviceNodeTypeEnum.GATEWAY, children.data.single().parentNodeType)
    }

    @Test
    fun batteryHistoryAndProductThumbs() {
        val (alice, _) = newUser("alice")
        val cam = device(alice)
        // Battery entries are (time, level) pairs. Querying 0 to 5000 keeps the entries at 1000
        // and 2000 and drops the one at 9000, so the result is 90 then 80.
        cam.battery += 1000L to 90
        cam.battery += 2000L to 80
        cam.battery += 9000L to 70
        val history = call { UserDeviceMgr.getElectricQuantity(ElectricQuantityReq(cam.iotId, 0, 5000, 10), it) }.first as ElectricQuantityRsp
        assertEquals(listOf(90, 80), history.electricQuantityList.map { it.electricQuantity })

        val thumbs = result<Map<String, String>> { UserDeviceMgr.getProductThumbs(listOf("pk"), it) }.first!!
        assertEquals(store.products["pk"]!!.thumb, thumbs["pk"])
        val empty = result<Map<String, String>> { UserDeviceMgr.getProductThumbs(emptyList(), it) }
        // An empty key list is refused as a parameter error instead of being answered with an
        // empty map.
        assertEquals(ErrorCode.REQUEST_PARAM_ERROR.code, empty.second!!.code)
    }

    @Test
    fun sleepingDeviceWakesAndAnOfflineOneTimesOut() {
        val (alice, _) = newUser("alice")
        val sleeping = device(alice, DeviceStatus.SLEEP.status)
        // With 10 000 as its second argument, the wake of a sleeping device ends ONLINE; the
        // offline device with 1 500 ends in DEVICE_WAKEUP_TIMEOUT instead.
        val woken = result<DeviceStatus> { DeviceWakeUpMgr(sleeping.iotId, 10_000, 200).apply { setOnStatusListener(it) }.wakeup() }
        assertEquals(DeviceStatus.ONLINE, woken.first)

        val offline = device(alice, DeviceStatus.OFFLINE.status)
        val timedOut = result<DeviceStatus> { DeviceWakeUpMgr(offline.iotId, 1_500, 200).apply { setOnStatusListener(it) }.wakeup() }
        assertEquals(ErrorCode.DEVICE_WAKEUP_TIMEOUT.code, timedOut.second!!.code)
    }
}
