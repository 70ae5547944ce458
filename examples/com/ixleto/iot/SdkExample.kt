package com.ixleto.iot

import android.os.Looper
import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libaccount.OpenAccount
import com.ixleto.iot.appsdk.libaccount.OssMgr
import com.ixleto.iot.appsdk.libaccount.UserEntityMgr
import com.ixleto.iot.appsdk.libaccount.enums.AccountType
import com.ixleto.iot.appsdk.libaccount.enums.OssGetUploadUrlType
import com.ixleto.iot.appsdk.libaccount.enums.PasswordType
import com.ixleto.iot.appsdk.libaccount.enums.UserEntityEnum
import com.ixleto.iot.appsdk.libaccount.model.OssGetDownloadUrlReq
import com.ixleto.iot.appsdk.libaccount.model.OssGetUploadUrlReq
import com.ixleto.iot.appsdk.libaccount.model.UserBaseInfo
import com.ixleto.iot.appsdk.libaccount.model.UserLoginReq
import com.ixleto.iot.appsdk.libaccount.model.UserRegisterReq
import com.ixleto.iot.appsdk.libapiclient.enums.Scheme
import com.ixleto.iot.appsdk.libcommon.config.IoTServiceHostMgr
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.model.Country
import com.ixleto.iot.appsdk.libcommon.model.SampleDeviceInfo
import com.ixleto.iot.appsdk.libsdkcfg.IoTSDKInitResultCallback
import com.ixleto.iot.appsdk.libsdkcfg.IoTSmart
import com.ixleto.iot.appsdk.libsignaling.MessageNotificationCallback
import com.ixleto.iot.appsdk.libsignaling.MsgNotificationMgr
import com.ixleto.iot.appsdk.libsignaling.NotificationMessage
import com.ixleto.iot.appsdk.libsignaling.NotificationType
import com.ixleto.iot.appsdk.libsignaling.RegionManager
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr
import com.ixleto.iot.appsdk.mqtt.client.IoTMqttClientMgr
import com.ixleto.iot.appsdk.mqtt.client.OnMqttMessageListener
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.camera.StandInCamera
import standin.cloud.CloudStandIn

/**
 * The IoT SDK as an app calls it, against the cloud stand-in: IoTSmart.init with the data centre
 * that InitConfig names, the country, an account's register, login, profile and user entity, a file
 * upload, the signaling session with a camera, the camera's MQTT messages, and logout. Each step prints what the stand-in answered.
 */
@RunWith(RobolectricTestRunner::class)
class SdkExample {

    /** The listener's result or error, once the SDK has called it (results come on the main thread). */
    private fun <T> await(call: (OnResultListener<T>) -> Unit): Any? {
        var result: Any? = Unit
        call(object : OnResultListener<T> {
            override fun onResult(data: T) { result = data }
            override fun onError(error: IoTSDKError) { result = error }
        })
        val end = System.currentTimeMillis() + 20_000
        while (result == Unit && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return result
    }

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // The cloud knows the app's key; the app names the data centre by scheme and domain.
        val dataCentre = CloudStandIn.start()
        CloudStandIn.store.addApp("example-key", "example-secret")
        // the camera behind the signaling server, whose address the cloud hands out
        val camera = StandInCamera("pk-cam", "cam-01", "iot-cam-01").start()
        val config = IoTSmart.InitConfig().apply {
            regionType = IoTSmart.RegionType.REGION_ALL
            appKeyConfig = IoTSmart.AppKeyConfig("example-key", "example-secret", Scheme.HTTP, dataCentre, false)
        }
        val init = await<String> { listener ->
            IoTSmart.init(app, config, object : IoTSDKInitResultCallback {
                override fun onSuccess() = listener.onResult("success")
                override fun onFailure(exception: IoTSDKError) = listener.onError(exception)
            })
        }
        println("init at data centre $dataCentre: $init")

        @Suppress("UNCHECKED_CAST")
        val countries = await<MutableList<Country>?> { IoTSmart.getCountryList(it) } as List<Country>
        println("countries (${IoTSmart.getLanguage()}): ${countries.map { it.areaName }}")
        val country = countries.first { it.domainAbbreviation == "US" }
        println("setCountry ${country.areaName}: ${await<Boolean> { IoTSmart.setCountry(country, it) }}" +
            " -> region ${IoTSmart.getRegionId()}, gateway ${IoTServiceHostMgr.SERVICE_GATEWAY_PROTOCOL}://${IoTServiceHostMgr.SERVICE_GATEWAY_DOMAIN}")

        val account = "ann@example.com"
        val register = await<Boolean> {
            OpenAccount.register(UserRegisterReq(AccountType.EMAIL.type, account, PasswordType.PASSWORD.type, "secret", null, null, "Ann"), it)
        }
        println("register $account: $register")
        val wrong = await<UserBaseInfo> {
            OpenAccount.login(UserLoginReq(AccountType.EMAIL.type, account, PasswordType.PASSWORD.type, "guess", null, null), it)
        }
        println("login with a wrong password: $wrong")
        val user = await<UserBaseInfo> {
            OpenAccount.login(UserLoginReq(AccountType.EMAIL.type, account, PasswordType.PASSWORD.type, "secret", null, null), it)
        }
        println("login: $user")
        println("profile: ${await<UserBaseInfo> { OpenAccount.getUserProfile(it) }}")
        println("user entity ${UserEntityEnum.LIVE_PLAY_DURATION_LIMIT}: " +
            await<String> { UserEntityMgr.getUserEntity(UserEntityEnum.LIVE_PLAY_DURATION_LIMIT, it) })
        println("user entities: ${await<JSONObject> { UserEntityMgr.getUserEntities(it) }}")

        // Signaling: the session that login opened, the camera's region, a property set and get, the camera's push.
        val region = runBlocking { RegionManager.getCurrentRegion(camera.iotId, null) }!!
        println("region of ${camera.iotId}: ${region.region}, gateway ${region.gatewayHost?.protocol}://${region.gatewayHost?.domain}")
        SignalingDeviceMgr.saveDstUserIdRegion(camera.userId(), region.region, camera.iotId)
        var pushed: NotificationMessage? = null
        MsgNotificationMgr.subscribe(NotificationType.DEVICE_THING_PROPERTIES_CHANGE, object : MessageNotificationCallback() {
            override fun onMessage(message: NotificationMessage) { pushed = message }
        })
        val invoke = { identifier: String, args: Map<String, Any?> ->
            await<SignallingRsp> { SignalingDeviceMgr.invokeThingService(camera.productKey, camera.deviceName, 0, identifier, args, it) }
        }
        println("set Brightness=70: ${invoke("SetProperties", mapOf("Brightness" to 70, "Volume" to 3))}")
        println("get Brightness: ${invoke("GetProperties", mapOf("Identifiers" to listOf("Brightness")))}")
        println("signaling connections at the camera: ${camera.sessionCount()} (user and device channels)")
        println("camera pushed: ${await<NotificationMessage> { l -> Thread { while (pushed == null) Thread.sleep(5); l.onResult(pushed!!) }.start() }}")

        val upload = runBlocking { OssMgr.getUploadUrl(OssGetUploadUrlReq(OssGetUploadUrlType.USER_AVATAR)) }!!
        println("upload url: ${upload.url} (file ${upload.fileName})")
        val file = File.createTempFile("example", ".jpg").apply { writeText("example picture") }
        println("putFile ${file.length()} bytes: ${OssMgr.putFile(upload.url, file)}")
        val download = runBlocking { OssMgr.getDownloadUrl(OssGetDownloadUrlReq(upload.fileName, 1)) }
        println("download url: $download -> \"${java.net.URL(download).readText()}\"")

        // MQTT: the camera's client on its region's broker; the camera (a plain Paho client here) hears the
        // client's notify, asks which topics it listens to, and publishes to the device topic.
        val deviceTopic = "persistent://${camera.productKey}/iot-msg/${camera.deviceName}"
        val broker = runBlocking { RegionManager.getTargetRegion(region.region) }!!.first().mqttHost!!.let { "${it.protocol}://${it.domain}" }
        val notifies = LinkedBlockingQueue<String>()
        val cameraSide = MqttClient(broker, "camera-${camera.deviceName}", MemoryPersistence()).apply {
            connect()
            subscribe("$deviceTopic-subNotify") { _, m -> notifies.add(String(m.payload)) }
        }
        val mqtt = IoTMqttClientMgr.getInstance(app).getMqttClient(SampleDeviceInfo(camera.iotId, camera.productKey, camera.deviceName))!!
        val arrived = LinkedBlockingQueue<String>()
        mqtt.addOnMessageListener(object : OnMqttMessageListener {
            override fun onMessageArrived(topic: String, message: String) { arrived.add("$topic $message") }
        })
        val subscribed = LinkedBlockingQueue<Any>()
        mqtt.subscribe(object : OnResultListener<Unit> {
            override fun onResult(data: Unit) { subscribed.add("subscribed") }
            override fun onError(error: IoTSDKError) { subscribed.add(error) }
        })
        println("mqtt subscribe at $broker: ${subscribed.poll(20, TimeUnit.SECONDS)}, connected: ${mqtt.isConnected()}")
        println("camera heard the notify: ${notifies.poll(10, TimeUnit.SECONDS)}")
        Thread.sleep(300)
        notifies.clear()
        cameraSide.publish("$deviceTopic-querySub", MqttMessage("{}".toByteArray()))
        println("camera asked which topics are heard: ${notifies.poll(10, TimeUnit.SECONDS)}")
        cameraSide.publish(deviceTopic, MqttMessage("{\"event\":\"motion\"}".toByteArray()))
        println("OnMqttMessageListener got: ${arrived.poll(10, TimeUnit.SECONDS)}")
        cameraSide.disconnect()

        println("logout: ${await<Boolean> { OpenAccount.logout(it) }}, logged in: ${OpenAccount.isLoggedIn()}")
        println("mqtt connected after logout: ${mqtt.isConnected()}")
        Thread.sleep(200)
        println("signaling connections at the camera after logout: ${camera.sessionCount()}")
        IoTSmart.uninit(app)
    }
}
