/*
 * Exercises the flow that adds a device to the logged-in user in token mode and in
 * quick-activation mode, plus binding a test device and reading product data. Status events reach
 * the test through one listener that appends to statuses and counts down latch. next() waits on
 * that latch, swaps in a fresh one and hands back the oldest event, so each test reads events in
 * the order they came. The flow is driven through UserDeviceAdd's shared members, and stop() runs
 * after every test.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.model.SignallingDeviceReqParams
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingUserChannel
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceAddStatus
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceBindModeEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.model.BindProductConfigRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetByProductKeyReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetByProductKeyResp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.UserBindDeviceByTokenResp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.UserQuickBindTestDeviceReq
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.cloud.DeviceStore
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class UserDeviceAddTest : DeviceCloudTest() {
    /**
     * Written from the listener's thread and read from the test thread; a copy-on-write list lets
     * both touch it without locking.
     */
    private val statuses = CopyOnWriteArrayList<Pair<DeviceAddStatus?, IoTSDKError?>>()
    private var latch = CountDownLatch(1)

    private val listener = object : OnDeviceAddListener {
        override fun onDeviceAddStatus(status: DeviceAddStatus?, exception: IoTSDKError?) {
            statuses += status to exception
            latch.countDown()
        }
    }

    /**
     * One count on the latch wakes one wait. The latch is replaced before returning, so the
     * following call blocks until a further event arrives.
     */
    private fun next(): Pair<DeviceAddStatus?, IoTSDKError?> {
        await(latch)
        latch = CountDownLatch(1)
        return statuses.removeAt(0)
    }

    /**
     * UserDeviceAdd is reached statically, so its state outlives a test unless it is stopped here.
     */
    @After
    fun stop() = UserDeviceAdd.stop()

    @Test
    fun tokenBindCompletesWhenTheDeviceHandsTheTokenBack() {
        val (alice, _) = newUser("alice")
        val cam = device()
        UserDeviceAdd.setOnDeviceAddListener(listener)
        // In token mode the STARTED event comes from prepare, before start is called.
        UserDeviceAdd.prepare(DeviceBindModeEnum.BIND_TOKEN)
        assertEquals(DeviceAddStatus.STARTED, next().first)

        // the device, given the token's random, reports it back through the user's channel
        SignalingUserChannel.emit(SignalingCmdDef.CLIENT_BIND_TOKEN_NOTIFY.method,
            SignallingDeviceReqParams("1", SignalingCmdDef.CLIENT_BIND_TOKEN_NOTIFY.method, mapOf("bindToken" to UserDeviceAdd.bindToken)))
        // The token notify is emitted before start, and start still ends in SUCCESS. The event's
        // second element then carries the new device's iotId in its message, and the user owns the
        // binding.
        UserDeviceAdd.start(cam.productKey, cam.deviceName)
        val (status, answer) = next()
        assertEquals(DeviceAddStatus.SUCCESS, status)
        assertTrue(answer!!.message!!.contains(cam.iotId))
        assertTrue(store.bindingsOf(alice)[cam.iotId]!!.owned)
        // A finished token bind leaves the token empty.
        assertEquals("", UserDeviceAdd.bindToken)
    }

    @Test
    fun quickActivationCompletesOnTheBindResultNotify() {
        val (alice, _) = newUser("alice")
        val cam = device()
        UserDeviceAdd.prepare(DeviceBindModeEnum.SCAN_QUICK_ACTIVE)
        // Here the listener is handed to start, and STARTED follows start rather than prepare.
        UserDeviceAdd.start(cam.productKey, cam.deviceName, listener)
        assertEquals(DeviceAddStatus.STARTED, next().first)
        // Waits until a handler for the bind result is registered on the user channel; by then the
        // binding already exists in the store.
        waitFor { SignalingUserChannel.has(SignalingCmdDef.DEVICE_BIND_RESULT_NOTIFY.method) }
        assertNotNull(store.bindingsOf(alice)[cam.iotId])

        // The notify's data is a JSON string naming the device by iotId, product key and device
        // name, sent with code 200.
        val result = "{\"iotId\":\"${cam.iotId}\",\"productKey\":\"${cam.productKey}\",\"deviceName\":\"${cam.deviceName}\"}"
        SignalingUserChannel.emit(SignalingCmdDef.DEVICE_BIND_RESULT_NOTIFY.method,
            SignallingDeviceReqParams("2", SignalingCmdDef.DEVICE_BIND_RESULT_NOTIFY.method, mapOf("code" to 200, "data" to result)))
        assertEquals(DeviceAddStatus.SUCCESS, next().first)
    }

    @Test
    fun testDeviceBindsOnceAndProductInfoIsServed() {
        val (alice, _) = newUser("alice")
        val cam = device()
        val bound = call { UserDeviceAdd.quickBindTestDevice(UserQuickBindTestDeviceReq(cam.productKey, cam.deviceName, null), it) }
        assertEquals(cam.iotId, (bound.first as UserBindDeviceByTokenResp).iotId)
        assertTrue(store.bindingsOf(alice)[cam.iotId]!!.owned)
        // the device has an owner now: binding it again is refused
        val again = call { UserDeviceAdd.quickBindTestDevice(UserQuickBindTestDeviceReq(cam.productKey, cam.deviceName, null), it) }
        assertEquals(DeviceStore.DEVICE_ALREADY_BOUND, again.second!!.code)

        // Product data is looked up by key, and the bind configuration must list the same key.
        val product = call { UserDeviceAdd.getByProductKey(GetByProductKeyReq("pk"), it) }.first as GetByProductKeyResp
        assertEquals("Camera", product.name)
        val config = result<BindProductConfigRsp> { UserDeviceAdd.getConfigProductKeys(it) }.first!!
        assertTrue(config.products.any { it.productKey == "pk" })
    }
}
