// Stand-in for a camera or gateway on the LAN: answers the SDK's UDP search ("rtcx.discover" on port
// 9000, broadcast or unicast) with its device and network info, built from its own fields, and
// serves its LAN signaling on every address of the machine: the signaling port relays each
// connection to a stand-in camera (stubs/standin/camera) of the same product key and device name,
// which answers the device protocol and reports the sub-devices. It must only run inside the network
// namespace that stubs/lan/bin/java makes (see the README), so that no search packet reaches this
// machine's own network.
package standin.lan

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import standin.camera.StandInCamera
import java.io.InputStream
import java.io.OutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket

class LanStandInDevice(
    val productKey: String,
    val deviceName: String,
    /** sub-devices of a gateway: (productKey, deviceName, online) */
    val subDevices: List<Triple<String, String, Boolean>> = emptyList(),
) {
    val camera = StandInCamera(productKey, deviceName, productKey + deviceName)
    private var socket: DatagramSocket? = null
    private var signaling: ServerSocket? = null

    fun tslProperty() = JSONObject(mapOf<String, Any>(
        "deviceSdkAbility" to "[1,4]", "LensCount" to 1,
        "VideoCodec" to "H264", "AudioCodec" to "AAC", "CodecList" to "[\"H264\",\"H265\"]"
    ))

    /** Listens on UDP 9000 and a free signaling port of every address (once); answers until [stop]. */
    @Synchronized
    fun start(): LanStandInDevice {
        if (socket != null) return this
        camera.start()
        subDevices.forEach { (pk, dn, online) ->
            camera.subDevices.add(mapOf("productKey" to pk, "deviceName" to dn, "online" to if (online) 1 else 0, "tslProperty" to tslProperty()))
        }
        val cameraPort = camera.address().substringAfterLast(':').toInt()
        val sig = ServerSocket(0).also { signaling = it }
        daemon("lan-signaling-$deviceName") {
            while (!sig.isClosed) {
                val client = try { sig.accept() } catch (e: Exception) { break }
                val upstream = Socket("127.0.0.1", cameraPort)
                daemon("lan-relay-up") { pump(client.getInputStream(), upstream.getOutputStream(), client, upstream) }
                daemon("lan-relay-down") { pump(upstream.getInputStream(), client.getOutputStream(), client, upstream) }
            }
        }
        val s = DatagramSocket(null).apply { reuseAddress = true; bind(InetSocketAddress(9000)) }
        socket = s
        daemon("lan-stand-in-$deviceName") {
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
                        "netInfo" to mapOf("protocol" to "tcp", "sigPort" to sig.localPort)
                    )
                )).toByteArray()
                s.send(DatagramPacket(reply, reply.size, packet.socketAddress))
            }
        }
        return this
    }

    private fun daemon(name: String, body: () -> Unit) = Thread(body, name).apply { isDaemon = true }.start()

    private fun pump(from: InputStream, to: OutputStream, vararg both: Socket) {
        try { from.copyTo(to) } catch (e: Exception) { }
        both.forEach { runCatching { it.close() } }
    }

    @Synchronized
    fun stop() {
        val s = socket ?: return
        s.close()
        signaling?.close()
        socket = null
        camera.stop()
    }
}
