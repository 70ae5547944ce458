// Stand-in for the IoT cloud's region and signaling-address paths (see CloudStandIn): the region
// list, each device's region history and current region, and the signaling addresses of a device's
// region and of the user channel. Every region's gateway is this stand-in itself and its MQTT
// broker the local one; the signaling address is the running stand-in camera's.
package standin.cloud

import standin.camera.StandInCamera
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object SignalingRoutes {
    class Span(val region: String, val startTime: Long, @Volatile var endTime: Long?)

    /** Region names; the first one is where a device without history is. */
    val regions = CopyOnWriteArrayList(listOf("local"))

    /** Region history by iotId, oldest first; the last span is open. Answered newest first. */
    val history = ConcurrentHashMap<String, MutableList<Span>>()

    /** Moves a device into [region] at [time]. */
    fun moveDevice(iotId: String, region: String, time: Long = System.currentTimeMillis()) {
        val spans = history.getOrPut(iotId) { CopyOnWriteArrayList() }
        spans.lastOrNull()?.endTime = time
        spans.add(Span(region, time, null))
    }

    private fun auth(handler: (CloudCall) -> Any?) = Route(true, handler)

    private fun addresses(call: CloudCall): Map<String, Any?> {
        val all = mapOf(
            "gateway" to mapOf("protocol" to "http", "domain" to CloudStandIn.host),
            "mqtt" to mapOf("protocol" to "tcp", "domain" to "127.0.0.1:1883"),
        )
        val names = call.params.getJSONArray("serviceNameList")?.map { it.toString() } ?: all.keys
        return all.filterKeys { it in names }
    }

    private fun spans(iotId: String): List<Span> = history[iotId] ?: listOf(Span(regions.first(), 0, null))

    private fun signalingAddress(): String =
        StandInCamera.current?.address() ?: throw CloudError(404, "no signaling server")

    val routes: Map<String, Route> = mapOf(
        "/client/region/all" to auth { call ->
            mapOf("regionList" to regions.map { mapOf("region" to it, "serviceAddresses" to addresses(call)) })
        },
        "/client/thing/region/history" to auth { call ->
            val begin = call.params.getLongValue("beginTime")
            val end = call.params.getLong("endTime") ?: Long.MAX_VALUE
            // newest first, as the SDK takes the first entry for the current region
            val list = spans(call.params.getString("iotId")).filter { it.startTime <= end && (it.endTime ?: Long.MAX_VALUE) >= begin }.reversed()
            mapOf("regionList" to list.map {
                mapOf("region" to it.region, "serviceAddresses" to addresses(call), "startTime" to it.startTime, "endTime" to it.endTime)
            })
        },
        "/client/thing/region/current" to auth { call ->
            mapOf("region" to spans(call.params.getString("iotId")).last().region, "serviceAddresses" to addresses(call))
        },
        "/client/thing/signaling/services/assign" to auth { call ->
            val region = call.params.getString("region")?.takeIf { it.isNotEmpty() }
                ?: spans(call.params.getString("iotId")).last().region
            mapOf("addresses" to signalingAddress(), "region" to region)
        },
        "/client/signaling/services/assign" to auth { mapOf("addresses" to signalingAddress()) },
    )
}
