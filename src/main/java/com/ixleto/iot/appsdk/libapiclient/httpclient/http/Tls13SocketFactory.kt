/*
 * Wraps another SSLSocketFactory and limits the sockets it creates to TLS 1.3 and 1.2 in each of
 * the five createSocket overloads. Each overload lets the delegate create the socket. When the
 * result is an SSLSocket, it then enables only those of the two protocols that the socket reports
 * as supported. Cipher suite queries pass straight to the delegate.
 */
package com.ixleto.iot.appsdk.libapiclient.httpclient.http

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

class Tls13SocketFactory(private val delegate: SSLSocketFactory) : SSLSocketFactory() {

    /**
     * The filter keeps this order, so TLSv1.3 stays first. If a socket supports neither protocol,
     * an empty array is set and no protocol remains enabled.
     */
    private val enabledProtocols = arrayOf("TLSv1.3", "TLSv1.2")

    override fun createSocket(host: String?, port: Int): Socket {
        val socket = delegate.createSocket(host, port)
        // A socket that is not an SSLSocket is returned exactly as the delegate built it.
        if (socket is SSLSocket) {
            // Example: a socket that supports TLSv1, TLSv1.1 and TLSv1.2 ends up with only TLSv1.2
            // enabled, which drops older protocols the delegate may have enabled.
            socket.enabledProtocols = enabledProtocols.filter { it in socket.supportedProtocols }.toTypedArray()
        }
        return socket
    }

    override fun createSocket(
        host: String?,
        port: Int,
        localHost: InetAddress?,
        localPort: Int
    ): Socket {
        val socket = delegate.createSocket(host, port, localHost, localPort)
        if (socket is SSLSocket) {
            socket.enabledProtocols = enabledProtocols.filter { it in socket.supportedProtocols }.toTypedArray()
        }
        return socket
    }

    override fun createSocket(host: InetAddress?, port: Int): Socket {
        val socket = delegate.createSocket(host, port)
        if (socket is SSLSocket) {
            socket.enabledProtocols = enabledProtocols.filter { it in socket.supportedProtocols }.toTypedArray()
        }
        return socket
    }

    override fun createSocket(
        address: InetAddress?,
        port: Int,
        localAddress: InetAddress?,
        localPort: Int
    ): Socket {
        val socket = delegate.createSocket(address, port, localAddress, localPort)
        if (socket is SSLSocket) {
            socket.enabledProtocols = enabledProtocols.filter { it in socket.supportedProtocols }.toTypedArray()
        }
        return socket
    }

    override fun createSocket(s: Socket?, host: String?, port: Int, autoClose: Boolean): Socket {
        // This overload layers TLS over the existing socket s. autoClose decides whether closing
        // the returned socket also closes s.
        val socket = delegate.createSocket(s, host, port, autoClose)
        if (socket is SSLSocket) {
            socket.enabledProtocols = enabledProtocols.filter { it in socket.supportedProtocols }.toTypedArray()
        }
        return socket
    }

    override fun getDefaultCipherSuites(): Array<String> {
        return delegate.defaultCipherSuites
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return delegate.supportedCipherSuites
    }
}
