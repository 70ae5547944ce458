// Stand-in for the IoT cloud's thing-model paths (see CloudStandIn): a device's thing info, its
// product's TSL (the stand-in camera's properties, services and events), its properties as the
// device holds them, its events, and property sets, which are checked against the TSL and handed
// on to the device: the running stand-in camera of that product key and device name applies them and reports the change
// over signaling, as a device does; a silent camera applies nothing.
package standin.cloud

import com.alibaba.fastjson.JSONObject
import standin.camera.StandInCamera
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object ThingRoutes {
    const val PROPERTY_NOT_FOUND = 2601
    const val PROPERTY_READ_ONLY = 2602
    const val DEVICE_OFFLINE = 2603

    /** identifier, TSL data type, writable, unit */
    private val properties = listOf(
        listOf("powerstate", "bool", true, null), listOf("PtzAngle", "text", true, null),
        listOf("LensCount", "int", false, null), listOf("BatteryPercentage", "int", false, "%"),
        listOf("deviceSdkAbility", "text", false, null), listOf("CapsList", "text", false, null),
        listOf("VideoCodec", "text", false, null), listOf("AudioCodec", "text", false, null),
        listOf("TimezoneOffset", "struct", true, null),
    )
    private val services = listOf("GetProperties", "SetProperties", "PtzGotoPreset")

    /** iotId -> events the device reported: identifier, time, type */
    val events = ConcurrentHashMap<String, MutableList<Map<String, Any>>>()

    /** The device reports an event: the cloud keeps it and the camera pushes it over signaling. */
    fun reportEvent(camera: StandInCamera, identifier: String, type: String) {
        val event = mapOf("identifier" to identifier, "time" to System.currentTimeMillis(), "type" to type)
        events.getOrPut(camera.iotId) { CopyOnWriteArrayList() }.add(event)
        camera.push("thing.event.batch.notify", mapOf("iotId" to camera.iotId, "items" to listOf(event)))
    }

    private fun auth(handler: (CloudCall) -> Any?) = Route(true, handler)

    private fun device(call: CloudCall) = DeviceRoutes.store.bound(call.userId!!, call.params.getString("iotId")).first

    private fun camera(device: DeviceStore.Device) =
        StandInCamera.current?.takeIf { it.productKey == device.productKey && it.deviceName == device.deviceName }

    fun tsl(productKey: String, deviceName: String) = mapOf(
        "schema" to "thing.tsl", "profile" to mapOf("productKey" to productKey, "deviceName" to deviceName),
        "link" to "/sys/$productKey/$deviceName/thing/",
        "properties" to properties.map { (id, type, writable, unit) ->
            mapOf("identifier" to id, "name" to id, "accessMode" to if (writable == true) "rw" else "r", "required" to false,
                "dataType" to mapOf("type" to type, "specs" to mapOf("unit" to (unit ?: ""))))
        },
        "services" to services.map {
            mapOf("identifier" to it, "name" to it, "method" to "thing.service.$it", "required" to false,
                "callType" to "sync", "outputData" to listOf<Any>(), "inputData" to null)
        },
        "events" to listOf(mapOf("identifier" to "MotionAlarm", "name" to "MotionAlarm", "method" to "thing.event.MotionAlarm.post", "type" to "alert")),
    )

    val routes: Map<String, Route> = mapOf(
        "/client/thing/info/get" to auth { call ->
            val device = device(call)
            mapOf("iotId" to device.iotId, "productKey" to device.productKey, "sn" to device.deviceName, "status" to device.status,
                "thingType" to "DEVICE", "gmtModified" to 0L, "gmtCreate" to 0L, "firmwareVersion" to device.version,
                "name" to DeviceRoutes.store.products[device.productKey]?.name)
        },
        "/client/thing/tsl/getByProductKey" to auth { call ->
            tsl(call.params.getString("productKey"), call.params.getString("deviceName"))
        },
        "/client/thing/properties/get/all" to auth { call ->
            val camera = camera(device(call)) ?: throw CloudError(DEVICE_OFFLINE, "device is offline")
            val now = System.currentTimeMillis()
            mapOf("propertyMap" to camera.properties.mapValues { listOf(mapOf("value" to it.value.toString(), "time" to now)) })
        },
        "/client/thing/properties/set" to auth { call ->
            val device = device(call)
            val items = call.params.getJSONObject("items") ?: JSONObject()
            items.keys.forEach { id ->
                val property = properties.firstOrNull { it[0] == id } ?: throw CloudError(PROPERTY_NOT_FOUND, "no property $id")
                if (property[2] != true) throw CloudError(PROPERTY_READ_ONLY, "property $id is read-only")
            }
            val camera = camera(device) ?: throw CloudError(DEVICE_OFFLINE, "device is offline")
            // the device applies the set and reports the change a moment after the cloud has answered
            if (!camera.silent) Thread {
                Thread.sleep(200)
                camera.properties.putAll(items)
                camera.push("thing.property.change", items + mapOf("iotId" to device.iotId))
            }.apply { isDaemon = true }.start()
            null
        },
        "/client/thing/events/get" to auth { call ->
            mapOf("dataList" to (events[device(call).iotId] ?: emptyList()))
        },
    )
}
