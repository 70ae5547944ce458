/*
 * Finds the device's IP addresses in two ways. getDeviceIpAddresses lists the addresses of every
 * interface that is up and not loopback, while getIPV4Address picks one IPv4 address according to
 * the active network's type. For Wi-Fi the address comes from WifiManager as a packed int that
 * ipv4Int2String unpacks. The object keeps no state.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException

object IpGetUtil {

    /**
     * The result mixes IPv4 and IPv6 addresses in interface enumeration order.
     */
    fun getDeviceIpAddresses(): List<String> {
        val ipList = mutableListOf<String>()
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val networkInterface = interfaces.nextElement()
                // Skips whole interfaces that are loopback or down before looking at their
                // addresses.
                if (networkInterface.isLoopback || !networkInterface.isUp) {
                    continue
                }
                val addresses = networkInterface.inetAddresses
                while (addresses.hasMoreElements()) {
                    val address = addresses.nextElement()
                    // Link-local IPv6 addresses are dropped by a text check on the "fe80" prefix
                    // of the host address.
                    if (!address.isLoopbackAddress && address.hostAddress?.startsWith("fe80") != true) {
                        ipList.add(address.hostAddress!!)
                    }
                }
            }
        } catch (e: Exception) {
            // On failure the list keeps whatever was gathered before the exception.
            e.printStackTrace()
        }
        return ipList
    }

    /**
     * 返回手机当前IPV4类型IP地址
     *
     * @param context
     * @return 手机当前IPV4类型IP地址
     */
    fun getIPV4Address(context: Context): String? {
        //当前网络状态
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val networkInfo = connectivityManager?.activeNetworkInfo
        if (networkInfo != null && networkInfo.isConnected) {
            //联网状态
            //当前所连接的网络可用
            val nType = networkInfo.type
            // On mobile data it returns the first non-loopback IPv4 address found across all
            // interfaces, in enumeration order.
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                //当前使用2G/3G/4G网络
                try {
                    val en = NetworkInterface.getNetworkInterfaces()
                    while (en.hasMoreElements()) {
                        val intf = en.nextElement()
                        val enumIpAddr = intf.inetAddresses
                        while (enumIpAddr.hasMoreElements()) {
                            val inetAddress = enumIpAddr.nextElement()
                            if (!inetAddress.isLoopbackAddress) {
                                if (inetAddress is Inet4Address) {
                                    return inetAddress.hostAddress
                                }
                            }
                        }
                    }
                } catch (e: SocketException) {
                    // After a caught exception, control falls through to the null return.
                    e.printStackTrace()
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                //当前使用无线网络
                val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                val wifiInfo = wifiManager?.connectionInfo //获取当前wifi连接信息
                val wifiIpAddress = wifiInfo?.ipAddress //获取IPv4地址
                return ipv4Int2String(wifiIpAddress) //返回IPV4地址
            }
        }
        // Disconnected networks and network types other than mobile and Wi-Fi yield null.
        return null
    }

    fun ipv4Int2String(ip: Int?): String? {
        return if (ip == null) null else ((ip and 0xFF).toString() + "." + (ip shr 8 and 0xFF) + "." + (ip shr 16 and 0xFF)
                + "." + (ip shr 24 and 0xFF))
    }

}
