/*
 * Walks the SDK against local HTTP, signaling and MQTT servers in one ordered run, with state
 * threaded through it. IoTSmart.init and setCountry come before the account calls, login comes
 * before the signaling and device calls, and logout comes last so that the final prints show what
 * it closed. Asynchronous SDK results become plain values through await, which idles Robolectric's
 * main looper until a listener fires or 20 seconds pass; call and next do the same for IoTCallback
 * and for status queues. The camera object, its region, yesterday's start and the record kept as
 * first are shared by the later steps. Results are printed either as data or as the returned
 * IoTSDKError.
 */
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
import com.ixleto.iot.appsdk.libplayer.IoTPlaybackDownloader
import com.ixleto.iot.appsdk.libplayer.IoTPlayerInterface
import com.ixleto.iot.appsdk.libplayer.IoTPlayerParam
import com.ixleto.iot.appsdk.libplayer.IoTPlayerSeekParam
import com.ixleto.iot.appsdk.libplayer.IoTPlayerView
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerMsgEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerStateEnum
import com.ixleto.iot.appsdk.libplayer.hook.IIoTPlayerListener
import com.ixleto.iot.appsdk.libplayer.hook.IoTPlaybackDownloadListener
import com.ixleto.iot.appsdk.libplayer.model.IoTDeviceInfo
import com.ixleto.iot.appsdk.libplayer.model.IoTPlaybackDownloadFileOption
import com.ixleto.iot.appsdk.libplayer.model.IoTPlayerViewInitParam
import com.ixleto.iot.appsdk.libplayback.CloudPlayback
import com.ixleto.iot.appsdk.libplayback.SDCardService
import com.ixleto.iot.appsdk.libplayback.model.EventQueryReq
import com.ixleto.iot.appsdk.libplayback.model.EventQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.MonthQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.RecordFileQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.RecordQueryReq
import com.ixleto.iot.appsdk.libplayback.model.RecordQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.SDCardRecordMonthQueryReq
import com.ixleto.iot.appsdk.libplayback.model.SDCardRecordQueryReq
import com.ixleto.iot.appsdk.libplayback.model.VodUrlGetReq
import com.ixleto.iot.appsdk.libplayback.model.VodUrlRsp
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
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.liblanlink.LanLinkExample
import com.ixleto.iot.appsdk.libscene.DeviceSceneMgr
import com.ixleto.iot.appsdk.libscene.enums.SceneModeEnum
import com.ixleto.iot.appsdk.libscene.model.SceneAction
import com.ixleto.iot.appsdk.libscene.model.SceneActionParams
import com.ixleto.iot.appsdk.libscene.model.SceneCondition
import com.ixleto.iot.appsdk.libscene.model.SceneConditionParams
import com.ixleto.iot.appsdk.libscene.model.SceneCreateReq
import com.ixleto.iot.appsdk.libscene.model.SceneListRsp
import com.ixleto.iot.appsdk.libthing.PTZPresetMgr
import com.ixleto.iot.appsdk.libthing.PanelDevice
import com.ixleto.iot.appsdk.libthing.callback.IPanelCallback
import com.ixleto.iot.appsdk.libthing.enums.ThingAbilityEnum
import com.ixleto.iot.appsdk.libthing.model.PTZPresetReq
import com.ixleto.iot.appsdk.libthing.model.PTZPresetRspItem
import com.ixleto.iot.appsdk.libuserdevicemgr.DeviceOTAMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.DeviceShareMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.OnDeviceAddListener
import com.ixleto.iot.appsdk.libuserdevicemgr.UserDeviceAdd
import com.ixleto.iot.appsdk.libuserdevicemgr.UserDeviceMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceAddStatus
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceBindModeEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceListReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceListResp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetSharedUserListReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetSharedUserListRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.OTACheckReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.OTADeviceReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ShareDevicesReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.UserBindDeviceByTokenResp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.UserQuickBindTestDeviceReq
import standin.cloud.DeviceRoutes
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
import standin.cloud.PlaybackCloud

/**
 * The IoT SDK as an app calls it, against the cloud stand-in: IoTSmart.init with the data centre
 * that InitConfig names, the country, an account's register, login, profile and user entity, a file
 * upload, the signaling session with a camera, the camera's MQTT messages, two devices bound,
 * listed, renamed, shared and upgraded, the camera's live view, SD-card playback and a cloud
 * record's download, and logout. Each step prints what the stand-in answered.
 */
@RunWith(RobolectricTestRunner::class)
class SdkExample {

    /** The listener's result or error, once the SDK has called it (results come on the main thread). */
    private fun <T> await(call: (OnResultListener<T>) -> Unit): Any? {
        // Unit means no answer yet; each listener method overwrites it with the data or the
        // IoTSDKError. If the deadline passes, Unit itself is returned and printed.
        var result: Any? = Unit
        call(object : OnResultListener<T> {
            override fun onResult(data: T) { result = data }
            override fun onError(error: IoTSDKError) { result = error }
        })
        // Each await waits at most 20 seconds, measured on the wall clock.
        val end = System.currentTimeMillis() + 20_000
        while (result == Unit && System.currentTimeMillis() < end) {
            // Robolectric's main looper runs only when idled, so without this a result the SDK
            // posts to the main thread would never reach the listener; the 5 ms sleep lets the
            // SDK's background threads make progress.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return result
    }

    /** An IoTCallback call's data (the cloud's answer), or its error. */
    private fun call(block: (IoTCallback) -> Unit): Any? = await<Any?> { listener ->
        block(object : IoTCallback {
            // A successful response without data is reported as "ok" rather than null.
            override fun onResponse(request: IoTRequest, response: IoTResponse) = listener.onResult(response.data ?: "ok")
            // Failures come back as the IoTSDKError itself, so each caller receives either the
            // cloud's data or the error in one Any? value.
            override fun onFailure(request: IoTRequest?, exception: IoTSDKError) = listener.onError(exception)
        })
    }

    /** The next add-device status, once the SDK reported it. */
    private fun next(statuses: LinkedBlockingQueue<String>): String? {
        // The same 20-second wait as await, but on a queue; poll then returns null if nothing
        // arrived.
        val end = System.currentTimeMillis() + 20_000
        while (statuses.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return statuses.poll()
    }

    @Test
    fun run() {
        // This application context is passed to init, the MQTT manager, the player view and
        // downloader, and the panel.
        val app = RuntimeEnvironment.getApplication()
        // The cloud knows the app's key; the app names the data centre by scheme and domain.
        val dataCentre = CloudStandIn.start()
        CloudStandIn.store.addApp("example-key", "example-secret")
        // the camera behind the signaling server, whose address the cloud hands out
        val camera = StandInCamera("pk-cam", "cam-01", "iot-cam-01").start()
        val config = IoTSmart.InitConfig().apply {
            regionType = IoTSmart.RegionType.REGION_ALL
            // The key and secret match the app added to the store just above; the SDK talks to the
            // data centre over plain HTTP.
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
        // first throws if no country has the abbreviation US.
        val country = countries.first { it.domainAbbreviation == "US" }
        // The region id and the gateway host are read after setCountry, to show what the chosen
        // country set.
        println("setCountry ${country.areaName}: ${await<Boolean> { IoTSmart.setCountry(country, it) }}" +
            " -> region ${IoTSmart.getRegionId()}, gateway ${IoTServiceHostMgr.SERVICE_GATEWAY_PROTOCOL}://${IoTServiceHostMgr.SERVICE_GATEWAY_DOMAIN}")

        val account = "ann@example.com"
        // Registers with a password, then logs in once with a wrong password to print the error
        // before the successful login.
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
        // Stores the camera's user id, region and iotId in SignalingDeviceMgr before any thing
        // service is invoked on the camera.
        SignalingDeviceMgr.saveDstUserIdRegion(camera.userId(), region.region, camera.iotId)
        // Written by the subscription callback and read by the polling thread started further
        // down.
        var pushed: NotificationMessage? = null
        // Subscribed before the property calls, so a push that arrives while they run is kept in
        // pushed.
        MsgNotificationMgr.subscribe(NotificationType.DEVICE_THING_PROPERTIES_CHANGE, object : MessageNotificationCallback() {
            override fun onMessage(message: NotificationMessage) { pushed = message }
        })
        // One helper for both property calls: the identifier names the service and the map is its
        // arguments.
        val invoke = { identifier: String, args: Map<String, Any?> ->
            await<SignallingRsp> { SignalingDeviceMgr.invokeThingService(camera.productKey, camera.deviceName, 0, identifier, args, it) }
        }
        println("set Brightness=70: ${invoke("SetProperties", mapOf("Brightness" to 70, "Volume" to 3))}")
        println("get Brightness: ${invoke("GetProperties", mapOf("Identifiers" to listOf("Brightness")))}")
        println("signaling connections at the camera: ${camera.sessionCount()} (user and device channels)")
        // A helper thread waits until pushed is set and hands it to the listener; await itself
        // still gives up after 20 seconds.
        println("camera pushed: ${await<NotificationMessage> { l -> Thread { while (pushed == null) Thread.sleep(5); l.onResult(pushed!!) }.start() }}")

        // Playback: the cloud's recordings and events of the camera yesterday, and the records on its SD card.
        val hour = 3600_000L
        // Midnight UTC at the start of yesterday: for a now of 190 000 000 ms, integer division by
        // 86 400 000 gives day 2, minus 1 gives day 1, and multiplying back gives 86 400 000.
        val yesterday = (System.currentTimeMillis() / (24 * hour) - 1) * 24 * hour
        // Three records at 08:00, 09:00 and 13:00, each 600 000 ms (ten minutes) long, in the
        // cloud and on the camera's SD card; each cloud event spans minutes one to two of its
        // record.
        for (h in listOf(8L, 9L, 13L)) {
            PlaybackCloud.addRecord(camera.iotId, yesterday + h * hour, yesterday + h * hour + 600_000, region.region)
            PlaybackCloud.addEvent(camera.iotId, yesterday + h * hour + 60_000, yesterday + h * hour + 120_000, 1, region.region)
            camera.addRecord(yesterday + h * hour, yesterday + h * hour + 600_000, 1)
        }
        // The query covers yesterday up to its last millisecond, yesterday + 24 h - 1, so no
        // record of today is included.
        val records = await<RecordQueryRsp> { CloudPlayback.recordQuery(RecordQueryReq(camera.iotId, yesterday, yesterday + 24 * hour - 1), it) }
        println("cloud records of yesterday: ${(records as RecordQueryRsp).recordFileList.map { "${it.beginTime}-${it.endTime}" }}")
        // A lambda so that the events can be queried again after the delete.
        val eventsOf = { await<EventQueryRsp> { CloudPlayback.eventQuery(EventQueryReq(camera.iotId, yesterday, yesterday + 24 * hour - 1), it) } as EventQueryRsp }
        val events = eventsOf().eventList
        println("cloud events of yesterday: ${events.map { "id ${it.eventId} at ${it.beginTime}" }}")
        // The list's last record, kept as first; its times are reused for the VOD URL, for the
        // record added to the bound camera and for the MP4 download.
        val first = records.recordFileList.last()
        println("VOD URL of ${first.beginTime}: ${await<VodUrlRsp> { CloudPlayback.getVodPlayUrl(VodUrlGetReq(camera.iotId, first.beginTime, first.endTime), it) }}")
        // The string template is evaluated left to right, so the delete runs before the second
        // query and the printed list shows its effect.
        println("delete event ${events[0].eventId}: ${await<Any> { CloudPlayback.eventBatchDelete(camera.iotId, listOf(events[0]), it) }}" +
            " -> events left: ${eventsOf().eventList.map { it.eventId }}")
        // Calendar months are zero-based, so 1 is added to get the month number the query takes.
        val day = java.util.Calendar.getInstance().apply { timeInMillis = yesterday }
        val months = await<MonthQueryRsp> {
            SDCardService.monthRecordQuery(SDCardRecordMonthQueryReq(camera.productKey, camera.deviceName, day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH) + 1), it)
        }
        println("SD-card days with records this month: ${(months as MonthQueryRsp).dayCntList?.map { it.dateStr }}")
        val files = await<RecordFileQueryRsp> {
            SDCardService.recordFileQuery(SDCardRecordQueryReq(camera.productKey, camera.deviceName, yesterday, yesterday + 24 * hour - 1), it)
        }
        println("SD-card record files of yesterday: ${(files as RecordFileQueryRsp).recordFileList.map { "${it.filename} (${it.fileSize} bytes)" }}")

        // runBlocking because getUploadUrl suspends; the returned fileName is reused to ask for
        // the download URL.
        val upload = runBlocking { OssMgr.getUploadUrl(OssGetUploadUrlReq(OssGetUploadUrlType.USER_AVATAR)) }!!
        println("upload url: ${upload.url} (file ${upload.fileName})")
        val file = File.createTempFile("example", ".jpg").apply { writeText("example picture") }
        println("putFile ${file.length()} bytes: ${OssMgr.putFile(upload.url, file)}")
        // The download URL is then read with a plain URL fetch, which prints the text written into
        // the temp file.
        val download = runBlocking { OssMgr.getDownloadUrl(OssGetDownloadUrlReq(upload.fileName, 1)) }
        println("download url: $download -> \"${java.net.URL(download).readText()}\"")

        // MQTT: the camera's client on its region's broker; the camera (a plain Paho client here) hears the
        // client's notify, asks which topics it listens to, and publishes to the device topic.
        val deviceTopic = "persistent://${camera.productKey}/iot-msg/${camera.deviceName}"
        val broker = runBlocking { RegionManager.getTargetRegion(region.region) }!!.first().mqttHost!!.let { "${it.protocol}://${it.domain}" }
        val notifies = LinkedBlockingQueue<String>()
        // The camera side subscribes to -subNotify before the SDK client subscribes, so the notify
        // that subscription sends is not missed; memory persistence keeps no files.
        val cameraSide = MqttClient(broker, "camera-${camera.deviceName}", MemoryPersistence()).apply {
            connect()
            subscribe("$deviceTopic-subNotify") { _, m -> notifies.add(String(m.payload)) }
        }
        val mqtt = IoTMqttClientMgr.getInstance(app).getMqttClient(SampleDeviceInfo(camera.iotId, camera.productKey, camera.deviceName))!!
        val arrived = LinkedBlockingQueue<String>()
        mqtt.addOnMessageListener(object : OnMqttMessageListener {
            override fun onMessageArrived(topic: String, message: String) { arrived.add("$topic $message") }
        })
        // A queue rather than await: poll waits up to 20 seconds without idling the main looper
        // and returns null on timeout.
        val subscribed = LinkedBlockingQueue<Any>()
        mqtt.subscribe(object : OnResultListener<Unit> {
            override fun onResult(data: Unit) { subscribed.add("subscribed") }
            override fun onError(error: IoTSDKError) { subscribed.add(error) }
        })
        println("mqtt subscribe at $broker: ${subscribed.poll(20, TimeUnit.SECONDS)}, connected: ${mqtt.isConnected()}")
        println("camera heard the notify: ${notifies.poll(10, TimeUnit.SECONDS)}")
        // The pause and clear drop any late notifies from the subscribe, so the next notify read
        // is the answer to querySub.
        Thread.sleep(300)
        notifies.clear()
        cameraSide.publish("$deviceTopic-querySub", MqttMessage("{}".toByteArray()))
        println("camera asked which topics are heard: ${notifies.poll(10, TimeUnit.SECONDS)}")
        // Published to the bare device topic; the SDK listener records it as "topic message".
        cameraSide.publish(deviceTopic, MqttMessage("{\"event\":\"motion\"}".toByteArray()))
        println("OnMqttMessageListener got: ${arrived.poll(10, TimeUnit.SECONDS)}")
        cameraSide.disconnect()

        // Devices: the maker has registered two cameras of one product in the cloud; the user binds,
        // lists, renames, shares and upgrades them.
        val cloud = DeviceRoutes.store
        // Firmware 1.1.0 on the product is what the firmware check below compares against.
        cloud.addProduct("pk-cam", "Camera").firmware = "1.1.0"
        val front = cloud.addDevice("pk-cam", "front")
        val back = cloud.addDevice("pk-cam", "back")
        // Each status the listener reports is queued as "status message", and next takes them one
        // at a time in order.
        val added = LinkedBlockingQueue<String>()
        UserDeviceAdd.setOnDeviceAddListener(object : OnDeviceAddListener {
            override fun onDeviceAddStatus(status: DeviceAddStatus?, exception: IoTSDKError?) { added += "$status ${exception?.message ?: ""}" }
        })
        UserDeviceAdd.prepare(DeviceBindModeEnum.BIND_TOKEN)
        println("add device, token prepared: ${next(added)}")
        // the new camera, given the token's random while it joins the network, hands it back to the
        // app; the signaling server relays it (here the stand-in camera pushes it)
        camera.push(SignalingCmdDef.CLIENT_BIND_TOKEN_NOTIFY.method, mapOf("bindToken" to UserDeviceAdd.bindToken))
        UserDeviceAdd.start(front.productKey, front.deviceName)
        println("add ${front.deviceName} by token: ${next(added)}")
        // as? yields the iotId on success; on an error or other answer, the raw value is printed
        // instead.
        val bound = call { UserDeviceAdd.quickBindTestDevice(UserQuickBindTestDeviceReq("pk-cam", "back", null), it) }
        println("bind ${back.deviceName} as a test device: ${(bound as? UserBindDeviceByTokenResp)?.iotId ?: bound}")
        // The same device bound a second time, to print the answer for a duplicate bind.
        println("bind ${back.deviceName} again: ${call { UserDeviceAdd.quickBindTestDevice(UserQuickBindTestDeviceReq("pk-cam", "back", null), it) }}")
        // Page 1, 20 per page; re-run after the rename so the new name shows.
        val list = { (call { UserDeviceMgr.getDeviceList(DeviceListReq(1, 20), it) } as DeviceListResp).data.map { "${it.getShowName()} (${it.iotId}, status ${it.status})" } }
        println("devices: ${list()}")
        println("rename ${front.deviceName}: ${call { UserDeviceMgr.setDeviceNickname(front.iotId, "Front door", it) }}")
        println("devices: ${list()}")
        // The second account must exist before devices are shared with it; the share request also
        // lists an iotId no device has.
        CloudStandIn.store.addAccount("bob@example.com")
        println("share ${front.deviceName} with bob: ${call { DeviceShareMgr.shareDevices(ShareDevicesReq(listOf(front.iotId, "unknown"), "bob@example.com", "EMAIL", listOf("live"), null), it) }}")
        println("shared with: ${(call { DeviceShareMgr.getSharedUserList(GetSharedUserListReq(front.iotId, 1, 10), it) } as GetSharedUserListRsp).items}")
        println("share code for ${back.deviceName}: ${call { DeviceShareMgr.generateShareQrCode(listOf(back.iotId), listOf("live"), it) }}")
        println("bind by an unknown share code: ${call { DeviceShareMgr.scanBindByShareQrcode("no-such-code", it) }}")
        println("firmware check: ${call { DeviceOTAMgr.checkVersion(OTACheckReq(front.iotId, null, "en_US"), it) }}")
        println("upgrade confirmed: ${call { DeviceOTAMgr.confirmUpgrade(OTADeviceReq(front.iotId, null), it) }}")
        // Progress is asked for twice and each answer printed.
        repeat(2) { println("upgrade progress: ${call { DeviceOTAMgr.checkProgress(OTADeviceReq(front.iotId, null), it) }}") }

        // the camera's thing properties, which the device list reads when it lists the camera
        camera.properties.putAll(mapOf("powerstate" to 1, "PtzAngle" to "0,0", "LensCount" to 1, "deviceSdkAbility" to "[1,4]"))
        // Player: the camera bound as a device, its live view and a screenshot, a day of its SD-card
        // records, and a cloud record downloaded to MP4.
        cloud.addDevice(camera.productKey, camera.deviceName)
        call { UserDeviceAdd.quickBindTestDevice(UserQuickBindTestDeviceReq(camera.productKey, camera.deviceName, null), it) }
        // first throws if the device list does not contain the camera.
        val camInfo = (call { UserDeviceMgr.getDeviceList(DeviceListReq(1, 20), it) } as DeviceListResp).data.first { it.deviceName == camera.deviceName }
        val playDevice = IoTDeviceInfo.copyFrom(camInfo)
        val states = LinkedBlockingQueue<String>()
        // init must run before playerCtrl is read; !! ends the run if it is still null.
        val ctrl = IoTPlayerView(app).apply { init(IoTPlayerViewInitParam(playDevice)) }.playerCtrl!!
        ctrl.setOnPlayerListener(object : IIoTPlayerListener {
            override fun onPlayStateChanged(playState: IoTPlayerStateEnum, code: Int?) { states += "$playState ($code)" }
            override fun onPlayMessage(code: IoTPlayerMsgEnum, extra: Int) {}
            override fun onPlayerVideoSize(player: IoTPlayerInterface?, width: Int, height: Int) {}
        })
        // Reads play states until one starts with PLAYING or ERROR, skipping those before; a null
        // from next (20 seconds with no state) ends the sequence, and first then throws.
        val untilPlaying = { generateSequence { next(states) }.first { it.startsWith("PLAYING") || it.startsWith("ERROR") } }
        // prepare without a seek parameter gives the live view; the second prepare adds
        // IoTPlayerSeekParam over yesterday for SD-card playback.
        ctrl.prepare(IoTPlayerParam())
        ctrl.start()
        println("live view of ${playDevice.deviceName}: ${untilPlaying()} on ${ctrl.playerType}")
        println("screenshot: ${ctrl.screenshot()?.let { "${it.width}x${it.height}" }}")
        ctrl.prepare(IoTPlayerParam(), IoTPlayerSeekParam(yesterday, yesterday + 24 * hour - 1, true))
        ctrl.start()
        println("SD-card playback of yesterday: ${untilPlaying()}, ${ctrl.playbackType}")
        // The controller is destroyed before the download starts.
        ctrl.destroy()
        // Adds a cloud record under the bound camera's iotId with first's times, so the downloader
        // finds it for this device.
        PlaybackCloud.addRecord(playDevice.iotId, first.beginTime, first.endTime, region.region)
        val saved = await<String> { listener ->
            IoTPlaybackDownloader(playDevice, IoTPlaybackDownloadFileOption(app.cacheDir.path, "record", null), object : IoTPlaybackDownloadListener {
                override fun onProgress(progress: Long, completed: Boolean) {}
                // A null path is reported as an empty string; an error code is wrapped in an
                // IoTSDKError.
                override fun onFilePath(filePath: String?) = listener.onResult(filePath ?: "")
                override fun onError(code: Int) = listener.onError(IoTSDKError(code, "download"))
            }).start(first.beginTime, first.endTime)
        }
        println("cloud record ${first.beginTime} downloaded to MP4: $saved")

        // Thing model: the bound camera operated through its panel; a PTZ preset it moves to; a scene.
        // Each answer comes from the camera and the cloud's stores.
        val cam = cloud.devices[camInfo.iotId]!!
        // Adapts IPanelCallback to await: bSuc true passes any as the result; otherwise any is
        // cast to IoTSDKError, which throws if it is some other type.
        val panelCall = { block: (IPanelCallback) -> Unit ->
            await<Any?> { l -> block(object : IPanelCallback { override fun onComplete(bSuc: Boolean, any: Any?) = if (bSuc) l.onResult(any) else l.onError(any as IoTSDKError) }) }
        }
        val panel = PanelDevice(cam.iotId, cam.productKey, cam.deviceName)
        println("panel init: ${panelCall { panel.init(app, it) }}")
        println("panel powerstate=${panel.getPropertyValue("powerstate")?.value}, P2P ${panel.supportAbility(ThingAbilityEnum.RTC_P2P)}")
        // Waits with no time limit until the camera's topics include this device's iotId, before
        // properties are set.
        while (!camera.topics.contains(cam.iotId)) Thread.sleep(10)
        // Prints both the panel's value and the camera's copy, to show whether the set reached the
        // camera.
        println("set powerstate=0: ${panelCall { panel.setProperties(mapOf("powerstate" to 0), it) }}" +
            " -> panel reads ${panel.getPropertyValue("powerstate")?.value}, camera holds ${camera.properties["powerstate"]}")
        // Zoom is not among the properties given to the camera above.
        println("set an unknown property: ${panelCall { panel.setProperties(mapOf("Zoom" to 2), it) }}")
        val presets = PTZPresetMgr(cam.iotId)
        // The preset's ptz string is what the move below sets as PtzAngle.
        val preset = await<PTZPresetRspItem> { presets.addPreset(PTZPresetReq("120,30", "door"), it) } as PTZPresetRspItem
        println("PTZ preset added: $preset; presets: ${await<List<PTZPresetRspItem>> { presets.getPresetList(it) }}")
        println("move to preset ${preset.name}: ${panelCall { panel.setProperties(mapOf("PtzAngle" to preset.ptz), it) }} -> camera at ${camera.properties["PtzAngle"]}")
        // The condition matches powerstate == 0, the value set above; the action sets PtzAngle
        // back to "0,0".
        val scene = SceneCreateReq("night", true, SceneModeEnum.ANY,
            listOf(SceneCondition("trigger/thing/property", SceneConditionParams(cam.productKey, cam.deviceName, null, "powerstate", "==", 0))),
            listOf(SceneAction("action/thing/setProperty", SceneActionParams(cam.productKey, cam.deviceName, "PtzAngle", "{\"PtzAngle\":\"0,0\"}"))))
        println("scene created: ${call { DeviceSceneMgr.sceneCreate(scene, it) }}")
        // Page 1, 10 per page.
        println("scenes: ${(call { DeviceSceneMgr.sceneList(1, 10, it, true) } as SceneListRsp).sceneList}")
        println("LAN link, in the LAN namespace:\n${LanLinkExample.runInNamespace()}")

        // isLoggedIn and the MQTT state are read right after logout, to show what logout closed.
        println("logout: ${await<Boolean> { OpenAccount.logout(it) }}, logged in: ${OpenAccount.isLoggedIn()}")
        println("mqtt connected after logout: ${mqtt.isConnected()}")
        // The 200 ms pause gives the camera time to see the closed connections before sessionCount
        // is read.
        Thread.sleep(200)
        println("signaling connections at the camera after logout: ${camera.sessionCount()}")
        // uninit comes last, after every SDK call in the run.
        IoTSmart.uninit(app)
    }
}
