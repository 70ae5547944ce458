// Stand-in for the object storage behind the upload and download URLs that the cloud hands out
// (see AccountRoutes): a small HTTP server on the loopback address (JDK com.sun.net.httpserver)
// that keeps the bytes of each PUT under its path and answers GET with them (404 when absent).
package standin.cloud

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

object OssStandIn {
    /** Stored objects by file name. */
    val files = ConcurrentHashMap<String, ByteArray>()

    private val server: HttpServer by lazy {
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).also {
            it.createContext("/oss/") { exchange -> handle(exchange) }
            it.executor = Executors.newCachedThreadPool { r -> Thread(r, "oss-stand-in").apply { isDaemon = true } }
            it.start()
        }
    }

    /** The URL of a file name on the running server. */
    fun urlOf(fileName: String) = "http://${server.address.address.hostAddress}:${server.address.port}/oss/$fileName"

    private fun handle(exchange: HttpExchange) {
        val name = exchange.requestURI.path.removePrefix("/oss/")
        val body = exchange.requestBody.readBytes()
        val (status, answer) = when (exchange.requestMethod) {
            "PUT" -> { files[name] = body; 200 to ByteArray(0) }
            "GET" -> files[name]?.let { 200 to it } ?: (404 to ByteArray(0))
            else -> 405 to ByteArray(0)
        }
        exchange.sendResponseHeaders(status, if (answer.isEmpty()) -1 else answer.size.toLong())
        exchange.responseBody.use { it.write(answer) }
    }
}
