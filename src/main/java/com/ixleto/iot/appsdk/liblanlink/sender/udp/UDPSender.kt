/*
 * Sends one fixed datagram over a UDP socket that each call creates and closes again in its
 * finally block. sendOnly sends once and then blocks for three seconds. sendReceiveByteArray sends
 * and keeps receiving, handing each non-empty reply to the listener and passing null to mark the
 * end. sendReceive wraps it and decodes replies as UTF-8. stop() sets the volatile stopped flag
 * and closes the socket, which ends the receive loop or makes a blocked receive throw.
 */
package com.ixleto.iot.appsdk.liblanlink.sender.udp

import android.os.SystemClock
import android.util.Log
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.ByteUtils
import com.ixleto.iot.appsdk.liblanlink.sender.SenderBase
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketException
import java.net.UnknownHostException

/**
 *
 * send UDP(Broadcast or Unicast) packets
 *
 * @param srcIp       None, that use the local IP
 * @param srcPort     Under Android, when srcPort is specified as 0, it will randomly acquire a usable port number.
 * @param destIP      the device IP received when the local machine acts as a client
 * @param destPort    the destination port
 * @param sendData    the data will send to devices
 * @param isBroadcastAddress  true send broadcast data, false send unicast data
 */
class UDPSender(
    private val sendData: ByteArray,
    private val isBroadcastAddress: Boolean,
    private val destIP: String,
    private val destPort: Int,
    srcIp: String? = null,
    srcPort: Int? = 0,
    ): SenderBase {
    /**
     * Local address to bind. When it is null or empty the socket binds to any local address and
     * srcPort is not used.
     */
    private val srcIp: String?
    private val srcPort: Int
    @Volatile
    private var socket: DatagramSocket? = null
    /**
     * Becomes the socket's soTimeout when a socket is created, and is also the receive-loop
     * deadline in milliseconds, so set it before calling a send method.
     */
    var readTimeout = SEND_OVER_TIME
    @Volatile
    private var stopped = false
    /**
     * Address of the latest reply as hostAddress text; it is also compared with destIP to end a
     * unicast exchange.
     */
    var lanDeviceIp: String? = null
        private set

    private fun closeUdpSocket() {
        socket?.apply {
            disconnect()
            close()
            IoTLogger.d(TAG, "closeUdpSocket")
        }
        socket = null
    }

    private fun createUdpSocket() {
        // Clears any earlier stop(), so a stopped sender can be used again by the next send call.
        stopped = false
        if (socket == null || socket!!.isClosed) {
            socket = null
            if (!srcIp.isNullOrEmpty()) {
                try {
                    val srcHostIP = InetAddress.getByName(this.srcIp)
                    socket = DatagramSocket(srcPort, srcHostIP)
                    IoTLogger.d(TAG, "createUdpSocket srcHostIP=$srcIp srcHostPort=$srcPort")
                } catch (tr: Throwable) {
                    IoTLogger.w(TAG, "createUdpSocket failed srcHostIP=$srcIp srcHostPort=$srcPort", tr)
                }
            }
            if (socket == null) {
                socket = DatagramSocket()
            }
            socket?.soTimeout = readTimeout
        }
    }

    override fun sendOnly() {
        try {
            createUdpSocket()
            val destHostIP = InetAddress.getByName(destIP)!!
            val dataLength = sendData.size
            val dataPacket = DatagramPacket(sendData, dataLength, destHostIP, destPort)
            socket?.let {
                if (!stopped) {
                    try {
                        it.send(dataPacket)
                        IoTLogger.d(TAG, "sendData length is $dataLength")
                        // Keeps the call blocked for about three seconds after a successful send
                        // before finally closes the socket.
                        SystemClock.sleep(3000)
                    }catch (e: Exception){
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: UnknownHostException) {
            IoTLogger.d(TAG, "UnknownHostException ", e)
        } catch (e: SocketException) {
            IoTLogger.d(TAG, "SocketException ", e)
        } finally {
            closeUdpSocket()
        }
    }

    override fun sendReceive(listener: OnResultListener<String>) {
        sendReceiveByteArray(object : OnResultListener<ByteArray> {
            override fun onResult(result: ByteArray?) {
                val text: String?
                if (result != null) {
                    text = ByteUtils.byteArrayToString(result, 0, result.size, "utf-8")
                    if (text == null) {
                        onError(IoTSDKError(-1, "byte to string error"))
                        return
                    }
                } else {
                    text = null
                }
                listener.onResult(text)
            }

            override fun onError(error: IoTSDKError) {
                listener.onError(error)
            }
        })
    }

    override fun sendReceiveByteArray(listener: OnResultListener<ByteArray>) {
        var sendError: IoTSDKError? = null
        IoTLogger.d(TAG, "sendReceiveByteArray")
        try {
            createUdpSocket()
            val destHostIP = InetAddress.getByName(destIP)!!
            val sendLength = sendData.size
            val dataPacket = DatagramPacket(sendData, sendLength, destHostIP, destPort)
            // Replies longer than this 15000-byte buffer are cut to its size.
            val receiveLength = 15000
            val receiveData = ByteArray(receiveLength)
            val recvPacket = DatagramPacket(receiveData, receiveLength)
            socket?.let {
                if (!stopped) {
                    var hasReceiveData = false
                    try {
                        it.send(dataPacket)
                        IoTLogger.d(TAG, "sendData length is $sendLength")
                        val startTime = System.currentTimeMillis()
                        //Broadcast communication receives replies from multiple devices and repeate monitoring
                        while ((System.currentTimeMillis() - startTime < readTimeout) && !stopped) {
                            it.receive(recvPacket)
                            val replyLength = recvPacket.length
                            val replyData = ByteArray(replyLength)
                            System.arraycopy(recvPacket.data, 0, replyData, 0, recvPacket.length)
                            IoTLogger.d(TAG, "receive byteData length is $replyLength")
                            val addr = recvPacket.address
                            val port = recvPacket.port
                            lanDeviceIp = addr.hostAddress
                            val info = "recvPacket data, addr=" + addr + ", port=" + port
                            // Packets reporting port -1 are only logged and are not delivered.
                            if (port == -1) {
                                IoTLogger.d(TAG, info)
                            } else {
                                if (replyLength != 0) {
                                    hasReceiveData = true
                                    listener.onResult(replyData)
                                    if (isBroadcastAddress || lanDeviceIp != destIP) {
                                        continue
                                    }
                                    //if the device set explicitly and receive the reply, close the current socket and stop receive
                                    break
                                }
                                IoTLogger.d(TAG, "byte data is null")
                            }
                        }
                        // notice the end of the subscription, also when the deadline or stop() ends the loop
                        listener.onResult(null)
                    } catch (e: Exception) {
                        // A receive timeout after at least one reply, or a stop(), ends quietly
                        // with only the null marker; a failure before any reply is reported
                        // through onError first.
                        IoTLogger.d(TAG, "timeout hasReceiveData=$hasReceiveData isStopSend=$stopped", e)
                        if (!hasReceiveData && !stopped) {
                            listener.onError(IoTSDKError(e))
                        }
                        // notice the end of the subscription
                        listener.onResult(null)
                    }
                }
            }
        } catch (e: UnknownHostException) {
            // Host lookup and socket creation failures are kept and reported in finally, followed
            // by the null marker.
            IoTLogger.d(TAG, "UnknownHostException ", e)
            sendError = IoTSDKError(e)
        } catch (e: SocketException) {
            IoTLogger.d(TAG, "SocketException ", e)
            sendError = IoTSDKError(e)
        } finally {
            sendError?.let {
                listener.onError(it)
                // notice the end of the subscription
                listener.onResult(null)
            }
            // Runs on every exit path, so no socket outlives the call.
            closeUdpSocket()
        }
    }

    override fun stop() {
        Log.d(TAG, "stop")
        // Set before closing, so a receive that fails on the closed socket is not reported as an
        // error.
        stopped = true
        closeUdpSocket()
    }

    companion object {
        private val TAG = UDPSender::class.java.simpleName
        /**
         * Default readTimeout in milliseconds.
         */
        const val SEND_OVER_TIME = 5000
    }

    init {
        // A null srcPort becomes 0, which lets the system pick a free port.
        var srcPort = srcPort
        if (srcPort == null) {
            srcPort = 0
        }
        this.srcIp = srcIp
        this.srcPort = srcPort
    }
}
