/*
 * Tests the request and reply protocol of LanLinkSignalingDeviceMgr over a direct TCP link to a
 * StandInCamera on loopback. setUp starts a new camera, releases any earlier channel, points the
 * manager at the camera's port, registers a connection listener and blocks until onOpen fires.
 * tearDown undoes these steps in reverse order. invoke wraps invokeThingService so that both a
 * reply and an error complete the same future, letting a test check either outcome. The tests
 * cover reply matching for requests in flight together, large payloads, timeouts that clear
 * pending callbacks, refusal of a reserved key, and dispatch of inbound service requests by
 * method.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.utils.DirectoryMgrUtils
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.enums.ThingInvokeServiceType
import com.ixleto.iot.appsdk.libsignaling.hook.SignalingConnectionListener
import com.ixleto.iot.appsdk.libsignaling.model.SignalAddressInfo
import com.ixleto.iot.appsdk.libsignaling.model.SignallingDeviceReqParams
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rtcx.im.sdk.Message
import standin.camera.StandInCamera
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The device protocol over a direct (LAN) signaling channel to the stand-in camera, joined the
 * way LanDeviceLinkMgr joins it.
 */
@RunWith(RobolectricTestRunner::class)
class SignalingProtocolTest {
    private lateinit var camera: StandInCamera
    /**
     * Counted down by onOpen and awaited in setUp. JUnit makes a new instance for each test, so
     * each test gets its own latch.
     */
    private val opened = CountDownLatch(1)
    private val connection = object : SignalingConnectionListener {
        // Any onOpen counts, whatever its status.
        override fun onOpen(status: Int, message: String?) = opened.countDown()
        override fun onClose(code: Int, reason: String?, remote: Boolean) {}
    }

    @Before
    fun setUp() {
        DirectoryMgrUtils.init(RuntimeEnvironment.getApplication())
        camera = StandInCamera("pk1", "cam1", "iot-cam1").start()
        LanLinkSignalingDeviceMgr.release()
        LanLinkSignalingDeviceMgr.signalAddressInfo =
            SignalAddressInfo("tcp", "127.0.0.1", camera.address().substringAfterLast(':').toInt())
        LanLinkSignalingDeviceMgr.init(appkey = "lan_device_app_key", mobileUniqueId = "phone-1")
        LanLinkSignalingDeviceMgr.addConnectionMessageListener(connection)
        LanLinkSignalingDeviceMgr.connect("lan_device_app_key")
        // Fails setup if the channel has not opened within 5 s.
        assertTrue(opened.await(5, TimeUnit.SECONDS))
    }

    @After
    fun tearDown() {
        LanLinkSignalingDeviceMgr.removeConnectionMessageListener(connection)
        LanLinkSignalingDeviceMgr.release()
        camera.stop()
    }

    /**
     * The timeout is passed through unchanged, and null leaves the choice to invokeThingService.
     */
    private fun invoke(identifier: String, args: Map<String, Any?>?, timeout: Int? = null): CompletableFuture<Any> {
        val result = CompletableFuture<Any>()
        LanLinkSignalingDeviceMgr.invokeThingService("pk1", "cam1", 0, identifier, args,
            object : OnResultListener<SignallingRsp> {
                override fun onResult(rsp: SignallingRsp) { result.complete(rsp) }
                // Errors complete the future normally, not exceptionally, so callers tell the two
                // outcomes apart by the type of the value.
                override fun onError(error: IoTSDKError) { result.complete(error) }
            }, timeout)
        return result
    }

    @Test
    fun requestsGetTheirOwnReplies() {
        camera.properties["Brightness"] = 40
        camera.properties["Volume"] = 7
        // Three requests go out before any reply is read. Each future must receive the reply to
        // its own request: brightness and volume must not be swapped, and the unknown identifier
        // must get code 404.
        val brightness = invoke("GetProperties", mapOf("Identifiers" to listOf("Brightness")))
        val volume = invoke("GetProperties", mapOf("Identifiers" to listOf("Volume")))
        val unknown = invoke("Reboot", null)

        val b = brightness.get(5, TimeUnit.SECONDS) as SignallingRsp
        assertEquals(200, b.code)
        assertEquals(mapOf("Brightness" to 40), b.data as JSONObject)
        assertEquals(mapOf("Volume" to 7), (volume.get(5, TimeUnit.SECONDS) as SignallingRsp).data as JSONObject)
        assertEquals(404, (unknown.get(5, TimeUnit.SECONDS) as SignallingRsp).code)
    }

    @Test
    fun largeParamsAndAnswersTravelCompressed() {
        // The 700-character label has to arrive intact, both in the SetProperties request and in
        // the GetProperties reply below.
        val value = "x".repeat(700)
        invoke("SetProperties", mapOf("Label" to value)).get(5, TimeUnit.SECONDS)
        assertEquals(value, camera.properties["Label"])

        val result = CompletableFuture<SignallingRsp>()
        // The GetProperties reply with null params must include the Label set above.
        LanLinkSignalingDeviceMgr.invokeThingService(1, "pk1", "cam1", 0, "GetProperties", null,
            object : OnResultListener<SignallingRsp> {
                override fun onResult(rsp: SignallingRsp) { result.complete(rsp) }
                override fun onError(error: IoTSDKError) { result.completeExceptionally(error) }
            })
        assertEquals(value, (result.get(5, TimeUnit.SECONDS).data as JSONObject).getString("Label"))
    }

    @Test
    fun silentCameraTimesOut() {
        // With the camera silent, the 300 ms timeout must complete the future with an IoTSDKError
        // no earlier than 300 ms after sending.
        camera.silent = true
        val started = System.currentTimeMillis()
        val error = invoke("GetProperties", null, 300).get(5, TimeUnit.SECONDS)
        assertTrue(error is IoTSDKError)
        assertTrue(System.currentTimeMillis() - started >= 300)
        // The timed-out request must not leave an entry behind in pendingCallbacks.
        assertTrue(LanLinkSignalingDeviceMgr.pendingCallbacks.isEmpty())
    }

    @Test(expected = IoTSDKError::class)
    fun reservedCompressKeysAreRefused() {
        // invokeThingService must throw straight away for a params map holding the key "compress",
        // and invoke does not catch the exception.
        invoke("SetProperties", mapOf("compress" to 1))
    }

    @Test
    fun inboundRequestsAreDispatchedByMethod() {
        // An inbound event name is the THING_SERVICE_INVOKE method joined directly to the service
        // identifier, one name for SDP and one for candidates.
        val sdpEvent = SignalingCmdDef.THING_SERVICE_INVOKE.method + ThingInvokeServiceType.P2P_SIGNAL_SDP.identifier
        val sdp = CompletableFuture<SignallingDeviceReqParams>()
        val candidates = mutableListOf<Any?>()
        val tapped = CompletableFuture<Message>()
        val sdpCallback = EventEmitter.EventCallback { args -> sdp.complete(args[0] as SignallingDeviceReqParams) }
        val candidateCallback = EventEmitter.EventCallback { args -> candidates.add(args[0]) }
        // The message-level listener receives the raw Message as its second argument.
        val tap = EventEmitter.EventCallback { args -> tapped.complete(args[1] as Message) }
        val candidateEvent = SignalingCmdDef.THING_SERVICE_INVOKE.method + ThingInvokeServiceType.P2P_SIGNAL_CANDIDATE.identifier
        LanLinkSignalingDeviceMgr.on(sdpEvent, sdpCallback)
        LanLinkSignalingDeviceMgr.on(candidateEvent, candidateCallback)
        SignalingMsgMgr.addMessageListener(tap)
        try {
            // Only an SDP request is pushed, so the SDP callback and the raw tap fire while the
            // candidate list stays empty, which shows that dispatch goes by the request's method.
            camera.pushService("P2P_SIGNAL_SDP", mapOf("Stream" to "s1", "Sdp" to "v=0"))
            val params = sdp.get(5, TimeUnit.SECONDS)
            assertEquals(sdpEvent, params.method)
            // The params carry the pushed Stream value, together with the camera's product key and
            // device name.
            assertEquals("s1", params.params!!["Stream"])
            assertEquals("pk1", params.productKey)
            assertEquals("cam1", params.deviceName)
            assertNotNull(tapped.get(5, TimeUnit.SECONDS))
            assertFalse(candidates.isNotEmpty())
        } finally {
            // The callbacks are removed in finally, so a failed assertion leaves no listener on
            // the shared managers for later tests.
            LanLinkSignalingDeviceMgr.off(sdpEvent, sdpCallback)
            LanLinkSignalingDeviceMgr.off(candidateEvent, candidateCallback)
            SignalingMsgMgr.removeMessageListener(tap)
        }
    }
}
