/*
 * Runs device messaging end to end. setUp initialises the SDK, sets the region, and registers and
 * logs in a fresh e-mail account; tearDown disconnects the device client, logs out and
 * uninitialises. Each test takes a per-device IoTMqttClient from IoTMqttClientMgr, subscribes it,
 * and has a Paho client publish on the device's topic. Clients in one region share a
 * RegionMqttClient whose reference count rises with each client and falls on release; at zero, or
 * on logout, its connection closes.
 */
package com.ixleto.iot.appsdk.mqtt.client

import com.alibaba.fastjson.JSON
import com.ixleto.iot.appsdk.libaccount.OpenAccount
import com.ixleto.iot.appsdk.libaccount.enums.AccountType
import com.ixleto.iot.appsdk.libaccount.enums.PasswordType
import com.ixleto.iot.appsdk.libaccount.model.UserBaseInfo
import com.ixleto.iot.appsdk.libaccount.model.UserLoginReq
import com.ixleto.iot.appsdk.libaccount.model.UserRegisterReq
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.model.Country
import com.ixleto.iot.appsdk.libcommon.model.SampleDeviceInfo
import com.ixleto.iot.appsdk.libcommon.utils.IDMakeUtils
import com.ixleto.iot.appsdk.libsdkcfg.IoTSmart
import com.ixleto.iot.appsdk.libsdkcfg.SdkRun
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Device messaging as an app runs it after login: the broker is the local mosquitto, reached at the
 * address that the cloud stand-in gives for the device's region. A plain Paho client plays the device.
 */
@RunWith(RobolectricTestRunner::class)
class IoTMqttClientTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A fresh name per test gives a new account, device client id and set of topics, so messages
     * on earlier tests' topics do not reach this one.
     */
    private val name = "dev${System.nanoTime()}"
    private var device: MqttClient? = null

    @Before
    fun setUp() {
        // init must report no error, which it returns as null.
        assertNull(SdkRun.init())
        // The region is set before register and login.
        SdkRun.call<Boolean> { IoTSmart.setCountry(Country("1", "MeiGuo", "USA", "United States", "US"), it) }
        val account = "$name@example.com"
        SdkRun.call<Boolean> {
            OpenAccount.register(UserRegisterReq(AccountType.EMAIL.type, account, PasswordType.PASSWORD.type, "pw", null, null, "Ann"), it)
        }
        SdkRun.call<UserBaseInfo> {
            OpenAccount.login(UserLoginReq(AccountType.EMAIL.type, account, PasswordType.PASSWORD.type, "pw", null, null), it)
        }
    }

    @After
    fun tearDown() {
        device?.disconnect()
        SdkRun.call<Boolean> { OpenAccount.logout(it) }
        SdkRun.uninit()
    }

    private fun topic(deviceName: String) = "persistent://pk/iot-msg/$deviceName"

    /**
     * Reads the private regionClient field through reflection, since the tests need the shared
     * connection behind a client.
     */
    private fun regionClientOf(client: IoTMqttClient) = IoTMqttClient::class.java.getDeclaredField("regionClient")
        .apply { isAccessible = true }.get(client) as RegionMqttClient?

    private fun answersTo(results: LinkedBlockingQueue<Any>) = object : OnResultListener<Unit> {
        // Success and failure go to one queue, so a poll that returns an IoTSDKError fails the
        // comparison with Unit rather than passing silently.
        override fun onResult(data: Unit) { results.add(data) }
        override fun onError(error: IoTSDKError) { results.add(error) }
    }

    /** Gets the device's client and subscribes its topic; the listener's results and the messages go to the queues. */
    private fun subscribed(
        deviceName: String, results: LinkedBlockingQueue<Any>, messages: LinkedBlockingQueue<String>
    ): IoTMqttClient {
        val client = IoTMqttClientMgr.getInstance(app).getMqttClient(SampleDeviceInfo("iot-$deviceName", "pk", deviceName))!!
        client.addOnMessageListener(object : OnMqttMessageListener {
            override fun onMessageArrived(topic: String, message: String) { messages.add("$topic $message") }
        })
        client.subscribe(answersTo(results))
        // Waits up to 20 seconds for the one subscribe result; the client counts as connected only
        // after it.
        assertEquals(Unit, results.poll(20, TimeUnit.SECONDS))
        assertTrue(client.isConnected())
        return client
    }

    /** The device side, on the broker that the SDK was given. */
    private fun device(serverUri: String, notifies: LinkedBlockingQueue<String>? = null) =
        MqttClient(serverUri, "device-$name", MemoryPersistence()).apply {
            connect()
            // With a queue given, the device client also listens on the name's subNotify topic,
            // where the SDK posts its answers to queries, and stores each payload as text.
            if (notifies != null) subscribe(topic("$name-subNotify")) { _, m -> notifies.add(String(m.payload)) }
            // Only the last device client is kept, so tearDown disconnects just that one.
            device = this
        }

    /**
     * Publishes with Paho's default QoS and no retain flag.
     */
    private fun MqttClient.send(topic: String, text: String) = publish(topic, MqttMessage(text.toByteArray()))

    @Test
    fun subscribedDeviceGetsMessagesAndAnswersQueries() {
        val results = LinkedBlockingQueue<Any>()
        val messages = LinkedBlockingQueue<String>()
        val client = subscribed(name, results, messages)
        val notifies = LinkedBlockingQueue<String>()
        val device = device(regionClientOf(client)!!.serverURI, notifies)

        device.send(topic(name), "{\"alarm\":1}")
        // Listeners get the topic and the text joined by one space.
        assertEquals("${topic(name)} {\"alarm\":1}", messages.poll(10, TimeUnit.SECONDS))

        // A query is answered with the topics that this client listens to, not handed to listeners.
        Thread.sleep(300)
        // Clearing after the pause drops any notify that came before the query, so the next poll
        // reads the answer to it.
        notifies.clear()
        device.send(topic("$name-querySub"), "{}")
        val notify = JSON.parseObject(notifies.poll(10, TimeUnit.SECONDS))
        // The answer names the SDK's client id and lists the device topic first, then the query
        // topic.
        assertEquals(IDMakeUtils.getTid(), notify.getString("clientId"))
        assertEquals(listOf(topic(name), topic("$name-querySub")), notify.getJSONArray("topic"))
        // The query itself is not passed to the message listener.
        assertNull(messages.poll(300, TimeUnit.MILLISECONDS))
        // One result for one subscribe.
        assertNull(results.poll())
    }

    @Test
    fun devicesShareOneConnectionUntilTheLastRelease() {
        val messagesA = LinkedBlockingQueue<String>()
        val messagesB = LinkedBlockingQueue<String>()
        val a = subscribed(name, LinkedBlockingQueue(), messagesA)
        val b = subscribed("b$name", LinkedBlockingQueue(), messagesB)
        val region = regionClientOf(a)!!
        // Two devices in the same region get the same RegionMqttClient, counted twice.
        assertSame(region, regionClientOf(b))
        assertEquals(2, region.referenceCount.get())

        val device = device(region.serverURI)
        device.send(topic("b$name"), "to b")
        assertEquals("${topic("b$name")} to b", messagesB.poll(10, TimeUnit.SECONDS))
        // The broker connection is shared, but a message for b's topic reaches b's listener only.
        assertNull(messagesA.poll(300, TimeUnit.MILLISECONDS))

        // Releasing a drops the count to 1 while b keeps receiving on the same connection.
        a.finalize()
        assertEquals(1, region.referenceCount.get())
        device.send(topic("b$name"), "still b")
        assertEquals("${topic("b$name")} still b", messagesB.poll(10, TimeUnit.SECONDS))

        b.finalize()
        assertEquals(0, region.referenceCount.get())
        // At zero references the connection closes; the test waits for this rather than checking
        // at once.
        SdkRun.waitFor { !region.isConnected() }
    }

    @Test
    fun logoutClosesTheConnection() {
        val messages = LinkedBlockingQueue<String>()
        val client = subscribed(name, LinkedBlockingQueue(), messages)
        val region = regionClientOf(client)!!

        // Logout alone, with no release, closes the shared connection and sets the count to 0.
        SdkRun.call<Boolean> { OpenAccount.logout(it) }
        SdkRun.waitFor { !region.isConnected() }
        assertFalse(client.isConnected())
        assertEquals(0, region.referenceCount.get())

        device(region.serverURI).send(topic(name), "after logout")
        // A message published after logout reaches no listener.
        assertNull(messages.poll(500, TimeUnit.MILLISECONDS))
    }

    @Test
    fun twoSubscribesBeforeTheClientIsReadyAreBothAnswered() {
        val results = LinkedBlockingQueue<Any>()
        val client = IoTMqttClientMgr.getInstance(app).getMqttClient(SampleDeviceInfo("iot-$name", "pk", name))!!
        // Both subscribes are made before the connection is up, and each listener is still
        // answered.
        repeat(2) { client.subscribe(answersTo(results)) }
        assertEquals(Unit, results.poll(20, TimeUnit.SECONDS))
        assertEquals(Unit, results.poll(20, TimeUnit.SECONDS))
    }

    @Test
    fun aSecondSubscribeOnceConnectedIsAnswered() {
        val results = LinkedBlockingQueue<Any>()
        val client = subscribed(name, results, LinkedBlockingQueue())
        // A subscribe on a client that is already connected is answered too.
        client.subscribe(answersTo(results))
        assertEquals(Unit, results.poll(10, TimeUnit.SECONDS))
    }
}
