// Stand-in for the IoT cloud gateway (HTTP API): a small HTTP server on the loopback address (JDK
// com.sun.net.httpserver). It checks each request's gateway signature and Content-MD5 against the
// app secrets in its store, checks the IoT token of authorised paths (code 30314 when it is not a
// live one), and answers {id, code, message, data} with data that the path's route builds from the
// request and the in-memory store (CloudStore). One line in `routes` adds a path. It also serves the
// playlists at the VOD URLs that it hands out (PlaybackCloud.vod).
package standin.cloud

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** An answer with the server's error code instead of data. */
class CloudError(val code: Int, message: String) : Exception(message)

/** One call as a route sees it: the app, the payload's params and request parts, and the caller's user. */
class CloudCall(val path: String, val appKey: String, val params: JSONObject, val request: JSONObject, val userId: Long?)

class Route(val auth: Boolean, val handler: (CloudCall) -> Any?)

object CloudStandIn {
    const val TOKEN_INVALID = 30314
    const val REFRESH_TOKEN_INVALID = 30326

    val store = CloudStore()

    private fun auth(handler: (CloudCall) -> Any?) = Route(true, handler)
    private fun open(handler: (CloudCall) -> Any?) = Route(false, handler)

    /** path -> route; auth routes need a live IoT token. */
    val routes: MutableMap<String, Route> = mutableMapOf(
        "/client/account/token/refresh" to open { store.refresh(it.params.getString("refreshToken"), it.appKey) },
        "/client/account/user/profile" to auth { store.profile(it.userId!!, it.request.getString("language")) },
    )

    init { routes.putAll(DeviceRoutes.routes) }
    init { routes.putAll(SceneRoutes.routes) }
    init { routes.putAll(ThingRoutes.routes) }

    private var server: HttpServer? = null
    private val failures = AtomicInteger()

    init { routes.putAll(AccountRoutes.routes) }
    init { routes.putAll(SignalingRoutes.routes) }

    init { routes.putAll(PlaybackCloud.routes) }

    /** "host:port" of the running server, for answers that point back at it. */
    @Volatile
    var host = ""
        private set

    /** Requests received, failed ones included. */
    val hits = AtomicInteger()

    /** Starts on a free port of the loopback address (once); returns "host:port" for the SDK's settings. */
    @Synchronized
    fun start(): String {
        val running = server ?: HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).also {
            it.createContext("/") { exchange -> handle(exchange) }
            it.executor = Executors.newCachedThreadPool { r -> Thread(r, "cloud-stand-in").apply { isDaemon = true } }
            it.start()
            server = it
        }
        host = "${running.address.address.hostAddress}:${running.address.port}"
        return host
    }

    /** The next [count] requests fail with HTTP 503, as an unavailable gateway does. */
    fun failNext(count: Int) {
        failures.set(count)
    }

    private fun handle(exchange: HttpExchange) = try {
        answer(exchange)
    } catch (e: Exception) {
        reply(exchange, 500, e.toString())
    }

    private fun answer(exchange: HttpExchange) {
        hits.incrementAndGet()
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        if (failures.getAndUpdate { if (it > 0) it - 1 else 0 } > 0) {
            return reply(exchange, 503, "Service Unavailable")
        }
        PlaybackCloud.vod(exchange.requestURI.path)?.let { return reply(exchange, 200, it, "application/vnd.apple.mpegurl") }
        val route = routes[exchange.requestURI.path] ?: return reply(exchange, 404, "Not Found")
        signatureError(exchange, body)?.let { return reply(exchange, 400, it) }
        val payload = JSON.parseObject(body)
        val request = payload.getJSONObject("request") ?: JSONObject()
        val answer = JSONObject()
        answer["id"] = payload.getString("id")
        try {
            val userId = if (route.auth) {
                store.userOf(request.getString("iotToken") ?: request.getString("authToken"))
                    ?: throw CloudError(TOKEN_INVALID, "token is invalid")
            } else null
            answer["data"] = route.handler(CloudCall(exchange.requestURI.path, exchange.requestHeaders.getFirst("x-ca-key"), payload.getJSONObject("params") ?: JSONObject(), request, userId))
            answer["code"] = 200
            answer["message"] = "success"
        } catch (e: CloudError) {
            answer["code"] = e.code
            answer["message"] = e.message
        }
        reply(exchange, 200, answer.toJSONString())
    }

    /** Null when x-ca-key names a known app, Content-MD5 matches the body and x-ca-signature matches. */
    private fun signatureError(exchange: HttpExchange, body: String): String? {
        val headers = exchange.requestHeaders
        val secret = store.appSecret(headers.getFirst("x-ca-key")) ?: return "Invalid AppKey"
        val md5 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(body.toByteArray()))
        if (headers.getFirst("Content-MD5") != md5) return "Invalid Content-MD5"
        val text = buildString {
            append(exchange.requestMethod).append('\n')
            listOf("Accept", "Content-MD5", "Content-Type", "Date").forEach { append(headers.getFirst(it) ?: "").append('\n') }
            listOf("x-ca-key", "x-ca-nonce", "x-ca-timestamp").forEach { append(it).append(':').append(headers.getFirst(it)).append('\n') }
            append(exchange.requestURI.path)
        }
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret.toByteArray(), "HmacSHA256")) }
        val expected = Base64.getEncoder().encodeToString(mac.doFinal(text.toByteArray()))
        return if (headers.getFirst("x-ca-signature") == expected) null else "Invalid Signature"
    }

    private fun reply(exchange: HttpExchange, status: Int, text: String, type: String = "application/json; charset=utf-8") {
        val bytes = text.toByteArray()
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
