/*
 * Drives the signaling session the way the SDK runs it around a login. setUp points the app key
 * and gateway at CloudStandIn, starts IoTSignalingSessionMgr and then sets user info as a
 * successful login would. tearDown clears the user info, uninitializes the session and waits for
 * the delayed token clear. The tests cover RegionManager's region history and caching, the user
 * and device channels reaching the shared camera with property and logout notifications routed to
 * their subscribers, and the special platform's login delivering device status. Callback results
 * are gathered in CompletableFutures and awaited by waitFor, which idles the Robolectric main
 * looper between checks.
 */
package com.ixleto.iot.appsdk.libsignaling.session

import android.os.Looper
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.config.IoTServiceHostMgr
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.model.SampleDeviceInfo
import com.ixleto.iot.appsdk.libcommon.utils.DirectoryMgrUtils
import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil
import com.ixleto.iot.appsdk.libsdkcfg.SdkRun
import com.ixleto.iot.appsdk.libsignaling.MessageNotificationCallback
import com.ixleto.iot.appsdk.libsignaling.MsgNotificationMgr
import com.ixleto.iot.appsdk.libsignaling.NotificationMessage
import com.ixleto.iot.appsdk.libsignaling.NotificationType
import com.ixleto.iot.appsdk.libsignaling.RegionManager
import com.ixleto.iot.appsdk.libsignaling.SpecialDeviceNotificationMgr
import com.ixleto.iot.appsdk.libsignaling.SpecialMessageNotificationCallback
import com.ixleto.iot.appsdk.libsignaling.SpecialNotificationMessage
import com.ixleto.iot.appsdk.libsignaling.SpecialNotificationType
import com.ixleto.iot.appsdk.libsignaling.UserMessageNotificationCallback
import com.ixleto.iot.appsdk.libsignaling.UserMsgNotificationMgr
import com.ixleto.iot.appsdk.libsignaling.UserNotificationMessage
import com.ixleto.iot.appsdk.libsignaling.UserNotificationType
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SpecialSignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.camera.StandInCamera
import standin.cloud.CloudStandIn
import standin.cloud.SignalingRoutes
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/**
 * The signaling session as the SDK runs it on login and logout, against the cloud stand-in (regions,
 * signaling addresses) and the stand-in camera.
 */
@RunWith(RobolectricTestRunner::class)
class IoTSignalingSessionMgrTest {
    companion object {
        // One camera for the class: the user channel's address is cached for a few seconds.
        val camera: StandInCamera by lazy { StandInCamera("pk1", "cam1", "iot-cam1").start() }
        /**
         * Lives in the companion, so it keeps its value across the separate test instances JUnit
         * creates. It is true only until the first setUp has slept.
         */
        private var first = true
    }

    @Before
    fun setUp() {
        // The signaling address of a region is cached for 5 s: a camera of an earlier test class
        // must drop out of it before the session connects to this one.
        if (first) Thread.sleep(5100).also { first = false }
        val app = RuntimeEnvironment.getApplication()
        SharedPreferenceUtil.init(app)
        DirectoryMgrUtils.init(app)
        CloudStandIn.store.addApp("app-key", "app-secret")
        IoTCfgCenter.appKey = "app-key"
        IoTCfgCenter.appSecret = "app-secret"
        IoTCfgCenter.IOT_LANGUAGE = "en_US"
        IoTServiceHostMgr.SERVICE_GATEWAY_PROTOCOL = "http"
        IoTServiceHostMgr.SERVICE_GATEWAY_DOMAIN = CloudStandIn.start()
        // Both values are set again in every setUp because all tests in the class share the one
        // camera object.
        StandInCamera.current = camera
        camera.silent = false
        IoTSignalingSessionMgr.init(app)
        // a logout clears the token 200 ms later: an earlier test's must not clear this login's
        waitFor("token cleared") { IoTUserInfoCenter.userId != -1L || IoTUserInfoCenter.token.isEmpty() }
        // A nanoTime suffix gives each test a fresh account name, so accounts left in the shared
        // store by earlier tests do not collide with it.
        val userId = CloudStandIn.store.addAccount("user${System.nanoTime()}").userId
        val tokens = CloudStandIn.store.issueTokens(userId, "app-key")
        // what OpenAccount does once the cloud accepted the login
        IoTUserInfoCenter.setUserInfo(
            tokens["accessToken"] as String, userId, tokens["accessTokenExpireTime"] as Long, tokens["refreshToken"] as String
        )
    }

    @After
    fun tearDown() {
        // Clearing the user info and then uninitializing the session follows a logout. The special
        // key pair is reset because the special-login test sets it through SdkRun.specialPlatform.
        IoTUserInfoCenter.clearUserInfo(true)
        IoTSignalingSessionMgr.uninit()
        IoTCfgCenter.specialAppKey = null
        IoTCfgCenter.specialAppSecret = null
        // the logout clears the token 200 ms later: the next test's login must come after that
        waitFor("token cleared") { IoTUserInfoCenter.token.isEmpty() }
    }

    /**
     * Turns a callback-style call into its SignallingRsp. If onError fires, get() inside await
     * throws an ExecutionException wrapping the IoTSDKError, which fails the test.
     */
    private fun rsp(call: (OnResultListener<SignallingRsp>) -> Unit): SignallingRsp {
        val result = CompletableFuture<SignallingRsp>()
        call(object : OnResultListener<SignallingRsp> {
            override fun onResult(value: SignallingRsp) { result.complete(value) }
            override fun onError(error: IoTSDKError) { result.completeExceptionally(error) }
        })
        return result.await()
    }

    /**
     * The condition is checked before each idle, so one that already holds returns without running
     * the looper. Once 10 s have passed, assertTrue fails with the given label.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            assertTrue(what, System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Waits through waitFor rather than a bare get(), because the future may be completed by a
     * task posted to the main looper, and only idling runs such tasks.
     */
    private fun <T> CompletableFuture<T>.await(): T {
        waitFor("answer") { isDone }
        return get()
    }

    @Test
    fun regionsResolveFromHistoryAndAreCached() = runBlocking {
        val now = System.currentTimeMillis()
        val day = 24 * 3600 * 1000L
        // A fresh iotId keeps moves recorded in SignalingRoutes by earlier runs out of this
        // device's history.
        val iotId = "iot-${System.nanoTime()}"
        SignalingRoutes.regions.addAllAbsent(listOf("east", "west"))
        // History: east from 10 days ago and west from 2 days ago, so west is the current region.
        SignalingRoutes.moveDevice(iotId, "east", now - 10 * day)
        SignalingRoutes.moveDevice(iotId, "west", now - 2 * day)

        // Asking for the last 5 days clips the east span to the query start (now minus 5 days) and
        // ends it where west begins (now minus 2 days).
        val spans = RegionManager.getRegionListByTime(iotId, now - 5 * day, now)!!
        assertEquals(setOf("east", "west"), spans.map { it.region }.toSet())
        assertEquals(now - 5 * day, spans.first { it.region == "east" }.startTime)
        assertEquals(now - 2 * day, spans.first { it.region == "east" }.endTime)
        // Each span carries its gateway host, here CloudStandIn.host.
        assertEquals(CloudStandIn.host, spans[0].gatewayHost!!.domain)
        assertEquals("west", RegionManager.getCurrentRegion(iotId, null)!!.region)

        // within the cache window the history is not asked again, so a move is not seen
        SignalingRoutes.moveDevice(iotId, "east")
        assertEquals("west", RegionManager.getCurrentRegion(iotId, null)!!.region)

        // getTargetRegion returns a list: one entry for a known region, and an empty list rather
        // than null for an unknown one.
        assertEquals("east", RegionManager.getTargetRegion("east")!!.single().region)
        assertTrue(RegionManager.getTargetRegion("nowhere")!!.isEmpty())
        // A range whose end lies before its start gives null.
        assertNull(RegionManager.getRegionListByTime(iotId, now, now - day))
    }

    @Test
    fun loginOpensTheSessionAndNotificationsReachTheirCallbacks() {
        // The user channel opens from setUp's login, so the camera must count at least one session
        // before anything is sent.
        waitFor("user channel") { camera.sessionCount() >= 1 }
        val properties = CompletableFuture<NotificationMessage>()
        val logout = CompletableFuture<UserNotificationMessage>()
        MsgNotificationMgr.subscribe(NotificationType.DEVICE_THING_PROPERTIES_CHANGE, object : MessageNotificationCallback() {
            override fun onMessage(message: NotificationMessage) { properties.complete(message) }
        })
        UserMsgNotificationMgr.subscribe(UserNotificationType.USER_LOGOUT, object : UserMessageNotificationCallback() {
            override fun onMessage(message: UserNotificationMessage) { logout.complete(message) }
        })

        // the device list records where each device is; the first request opens the device channel
        SignalingDeviceMgr.saveDstUserIdRegion("pk1cam1", "local", "iot-cam1")
        // SetProperties with Brightness 55 must answer code 200. getRegion then finds the region
        // by iotId from what saveDstUserIdRegion stored.
        val set = rsp { SignalingDeviceMgr.invokeThingService("pk1", "cam1", 0, "SetProperties", mapOf("Brightness" to 55), it) }
        assertEquals(200, set.code)
        assertEquals("local", SignalingDeviceMgr.getRegion("iot-cam1"))

        // The change reaches the subscriber with iotId on the message itself and not in the data
        // map, so data holds only property values.
        val change = properties.await()
        assertEquals("iot-cam1", change.iotId)
        assertEquals(55, change.data!!["Brightness"])
        assertFalse(change.data!!.containsKey("iotId"))

        // A pushed client.account.logout must reach the user-notification subscriber as
        // USER_LOGOUT.
        camera.push("client.account.logout", mapOf("reason" to "kicked"))
        assertEquals(UserNotificationType.USER_LOGOUT, logout.await().type)

        // Clearing the user info must close every session on the camera and drop the property
        // subscription.
        IoTUserInfoCenter.clearUserInfo(true)
        waitFor("sessions closed") { camera.sessionCount() == 0 }
        assertFalse(MsgNotificationMgr.contain(NotificationType.DEVICE_THING_PROPERTIES_CHANGE))
    }

    @Test
    fun specialLoginDeliversDeviceStatusToSpecialSubscribers() {
        // specialPlatform sets the special key pair and gateway, and the session manager is then
        // restarted so that init runs with them in place.
        SdkRun.specialPlatform()
        IoTSignalingSessionMgr.uninit()
        IoTSignalingSessionMgr.init(RuntimeEnvironment.getApplication())
        val userId = CloudStandIn.store.addAccount("special${System.nanoTime()}").userId
        // what SpecialAccount does with the special platform's token
        IoTUserInfoCenter.setSpecialLoginToken(CloudStandIn.store.issueTokens(userId, "special-key")["accessToken"] as String)

        val status = CompletableFuture<SpecialNotificationMessage>()
        SpecialDeviceNotificationMgr.subscribe(SampleDeviceInfo("iot-cam1", "pk1", "cam1"), SpecialNotificationType.DEVICE_STATUS,
            object : SpecialMessageNotificationCallback() {
                override fun onMessage(message: SpecialNotificationMessage) { status.complete(message) }
            })
        // Records the camera's region for the special manager. The topic register request then
        // reaches the camera, which lists iot-cam1 among its topics.
        SpecialSignalingDeviceMgr.saveDstUserIdRegion("pk1cam1", "local", "iot-cam1")
        val register = rsp {
            SpecialSignalingDeviceMgr.sendMessageC2S("pk1", "cam1", 0, SignalingCmdDef.THING_TOPIC_REGISTER, mapOf("iotId" to "iot-cam1"), it)
        }
        assertEquals(200, register.code)
        assertTrue(camera.topics.contains("iot-cam1"))

        // A thing.status.notify push for the registered iotId must reach the DEVICE_STATUS
        // subscriber with status 1 in its data.
        camera.push("thing.status.notify", mapOf("iotId" to "iot-cam1", "status" to 1))
        val message = status.await()
        assertEquals(SpecialNotificationType.DEVICE_STATUS, message.type)
        assertEquals(1, message.data!!["status"])
        // The special login is cleared here because tearDown only clears the normal user info.
        IoTUserInfoCenter.clearSpecialUserInfo(true)
    }
}
