/*
 * Finds the broadcast addresses of the machine's non-loopback interfaces and turns an InetAddress
 * into bare address text. Both lookups set java.net.preferIPv4Stack, a process-wide property, on
 * every call before they enumerate interfaces.
 */
package com.ixleto.iot.appsdk.liblanlink.utils

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import java.net.InetAddress
import java.net.InterfaceAddress
import java.net.NetworkInterface

object NetworkUtils {
    private const val TAG = "NetworkUtils"


    fun getAllBroadcastAddress(): List<InterfaceAddress> {
        System.setProperty("java.net.preferIPv4Stack", "true")
        val broadcastAddressList = mutableListOf<InterfaceAddress>()
        val niEnu = NetworkInterface.getNetworkInterfaces()
        while (niEnu.hasMoreElements()) {
            val ni = niEnu.nextElement()
            if (ni.isLoopback) {
                // remove loop address
                continue
            }
            for (address in ni.interfaceAddresses) {
                val inetAddress = address.getAddress()
                val broadcast = address.getBroadcast()
                IoTLogger.d(TAG, "interfaceAddress $inetAddress  $broadcast")
                // Java gives a broadcast address only for IPv4 entries, so IPv6 addresses are left
                // out.
                if (address.getBroadcast() != null) {
                    broadcastAddressList.add(address)
                }
            }
        }
        // Empty when no interface has an IPv4 broadcast address.
        return broadcastAddressList
    }

    fun getBroadcastIP(): String? {
        System.setProperty("java.net.preferIPv4Stack", "true")
        val niEnu = NetworkInterface.getNetworkInterfaces()
        while (niEnu.hasMoreElements()) {
            val ni = niEnu.nextElement()
            if (ni.isLoopback) {
                // remove loop address
                continue
            }
            for (address in ni.interfaceAddresses) {
                if (address.getBroadcast() != null) {
                    val s = address.getBroadcast()?.toString()?.substring(1)
                    if (s != null) {
                        return s
                    }
                }
            }
        }
        // Null when no non-loopback interface has a broadcast address.
        return null
    }

    fun parseIPV4(address: InetAddress): String {
        var raw = address.toString()
        var index = raw.indexOf("/")
        if (index < 0) {
            index = 0
        } else {
            index += 1
        }
        val scopeIndex = raw.indexOf("%")
        return raw.substring(index, if (scopeIndex < 0) raw.length else scopeIndex)
    }
}
