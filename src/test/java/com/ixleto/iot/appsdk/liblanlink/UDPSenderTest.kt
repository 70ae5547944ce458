/*
 * Checks that UDPSender.sendReceive, sending to a loopback socket that keeps replying after its
 * read deadline, reports the replies as "ack" and then ends with exactly one null result and no
 * error. The device thread waits for the request and answers to its sender address; results are
 * drained until one second passes with nothing new.
 */
package com.ixleto.iot.appsdk.liblanlink

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.liblanlink.sender.udp.UDPSender
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The search's UDP sender on loopback, against a device that keeps answering. */
@RunWith(RobolectricTestRunner::class)
class UDPSenderTest {

    @Test
    fun repliesUntilTheDeadlineStillEndWithTheEndOfStream() {
        // Port 0 picks a free port, which the sender reads back through localPort.
        val device = DatagramSocket(0, InetAddress.getLoopbackAddress())
        Thread {
            val request = DatagramPacket(ByteArray(100), 100)
            device.receive(request)
            // answers every 50 ms for well past the sender's 300 ms deadline
            repeat(30) {
                device.send(DatagramPacket("ack".toByteArray(), 3, request.socketAddress))
                Thread.sleep(50)
            }
            device.close()
        }.start()
        val results = LinkedBlockingQueue<Any>()
        // A 300 ms readTimeout ends receiving well before the 30 replies (about 1.5 s) are done.
        UDPSender("discover".toByteArray(), true, "127.0.0.1", device.localPort).apply { readTimeout = 300 }
            .sendReceive(object : OnResultListener<String> {
                // A null result marks the end of the stream and is stored as "end".
                override fun onResult(result: String?) { results.add(result ?: "end") }
                override fun onError(error: IoTSDKError) { results.add(error) }
            })
        // Polling stops at the first second with no new result, which lets late replies arrive
        // before the check.
        val seen = generateSequence { results.poll(1, TimeUnit.SECONDS) }.toList()
        assertEquals("ack", seen.first())
        // Everything other than replies is exactly one "end": no error, and no second end from
        // replies after the deadline.
        assertEquals(listOf("end"), seen.filter { it != "ack" })
    }
}
