/*
 * OkHttp event listener whose only hook is connectFailed; every other event keeps EventListener's
 * empty default.
 */
package com.ixleto.iot.appsdk.libapiclient.httpclient

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Protocol

/**
 * Logs the connections of the gateway client that fail.
 */
class HttpsEventListener : EventListener() {

    override fun connectFailed(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?,
        ioe: IOException
    ) {
        // Logged at warning level, so the line shows even when IoTLogger's level drops debug
        // lines, and the exception goes with it.
        IoTLogger.w("HttpsEventListener", "connect failed ${call.request().url} $inetSocketAddress", ioe)
    }
}
