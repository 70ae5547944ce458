// Stand-in for a camera or gateway on the LAN: answers the SDK's UDP search ("rtcx.discover" on port
// 9000, broadcast or unicast) with its device and network info, built from its own fields. It must
// only run inside the network namespace that stubs/lan/netns-java makes (see the README), so that no
// search packet reaches this machine's own network.
package standin.lan

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress

class LanStandInDevice(
    val productKey: String,
    val deviceName: String,
    val sigPort: Int,
    /** device SDK ability codes, reported as the deviceSdkAbility property */
    val abilities: List<Int> = listOf(1, 4),
    val lensCount: Int = 1,
    /** sub-devices of a gateway: (productKey, deviceName, online) */
    val subDevices: List<Triple<String, String, Boolean>> = emptyList(),
) {
    @Volatile
    private var socket: DatagramSocket? = null

    /** Search packets answered so far. */
    @Volatile
    var answered = 0
        private set

    fun tslProperty() = JSONObject(mapOf<String, Any>(
        "deviceSdkAbility" to JSON.toJSONString(abilities), "LensCount" to lensCount,
        "VideoCodec" to "H264", "AudioCodec" to "AAC", "CodecList" to "[\"H264\",\"H265\"]"
    ))

    /** Listens on UDP [port] of every address (once); answers until [stop]. */
    @Synchronized
    fun start(port: Int = 9000): LanStandInDevice {
        if (socket != null) return this
        val s = DatagramSocket(null).apply { reuseAddress = true; bind(InetSocketAddress(port)) }
        socket = s
        Thread({
            val buffer = ByteArray(15000)
            while (!s.isClosed) {
                val packet = DatagramPacket(buffer, buffer.size)
                try { s.receive(packet) } catch (e: Exception) { break }
                val text = String(packet.data, 0, packet.length, Charsets.UTF_8)
                val request = runCatching { JSON.parseObject(text) }.getOrNull() ?: continue
                if (request.getString("method") != "rtcx.discover") continue
                val reply = JSON.toJSONString(mapOf(
                    "id" to request.getString("id"), "method" to "rtcx.discover.ack", "code" to 200,
                    "data" to mapOf(
                        "deviceInfo" to mapOf("productKey" to productKey, "deviceName" to deviceName,
                            "isGateway" to if (subDevices.isEmpty()) 0 else 1, "tslProperty" to tslProperty()),
                        "netInfo" to mapOf("protocol" to "tcp", "sigPort" to sigPort)
                    )
                )).toByteArray()
                s.send(DatagramPacket(reply, reply.size, packet.socketAddress))
                answered++
            }
        }, "lan-stand-in-$deviceName").apply { isDaemon = true }.start()
        return this
    }

    fun stop() {
        socket?.close()
        socket = null
    }
}
